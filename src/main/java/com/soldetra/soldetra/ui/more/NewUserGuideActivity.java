/*
 * Shows the user guide list screen. It inflates the layout through data binding, attaches a fresh
 * UserGuideViewModel as the binding's item, routes the toolbar's back click to the normal back
 * handling, and fills the recycler view with a NewUserGuideAdapter.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.RecyclerToolbarBinding;
import com.soldetra.soldetra.ui.more.guide.NewUserGuideAdapter;
import com.soldetra.soldetra.ui.more.settings.UserGuideViewModel;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;

public class NewUserGuideActivity extends AppCompatActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, NewUserGuideActivity.class);
        context.startActivity(intent);
    }

    /**
     * Kept as a field so setupRecyclerView, called after the binding is set in onCreate, can reach
     * the recycler view.
     */
    private RecyclerToolbarBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_user_guide);

        UserGuideViewModel userGuideViewModel = new UserGuideViewModel();

        binding.setItem(userGuideViewModel);

        // Back in the toolbar goes through onBackPressed so it behaves the same as the system back
        // key.
        binding.toolbar.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        RecyclerView mRecyclerView = binding.recyclerView;
        mRecyclerView.setLayoutManager(new WrapLinearLayoutManager(this));
        // The adapter is built with no arguments, so this activity passes it no list content.
        NewUserGuideAdapter mAdapter = new NewUserGuideAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

}
