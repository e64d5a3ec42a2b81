/*
 * Shows a detail list of user guide entries given as a list of integers. launch puts the list in
 * the intent under childrenKey, and onCreate reads it back and hands it to a
 * DetailedUserGuideAdapter in the recycler view. The toolbar's back click is routed to
 * onBackPressed.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.more.guide.DetailedUserGuideAdapter;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class NewUserGuideDetailedActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    /**
     * Extra key shared by launch and onCreate; both must use the same value for the list to
     * arrive.
     */
    private static String childrenKey = "children";

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws
     * ClassCastException.
     */
    public static void launch(Context context, List<Integer> children) {
        Intent intent = new Intent(context, NewUserGuideDetailedActivity.class);
        childrenKey ="children";
        intent.putIntegerArrayListExtra(childrenKey, (ArrayList<Integer>) children);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_guide_detailed);
        mRecyclerView = findViewById(R.id.detailed_recycler_view);

        AppBarLayout toolBar = findViewById(R.id.tool_bar);
        toolBar.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mRecyclerView.setLayoutManager(new WrapLinearLayoutManager(this));

        Intent intent = getIntent();

        // Without an intent no adapter is set and the list stays empty.
        if (intent != null) {
            // getIntegerArrayListExtra returns null when the extra is absent, and that null goes
            // to the adapter unchanged.
            ArrayList<Integer> children = intent.getIntegerArrayListExtra(childrenKey);
            DetailedUserGuideAdapter mAdapter =new DetailedUserGuideAdapter(children);
            mRecyclerView.setAdapter(mAdapter);
        }
    }
}
