/*
 * Shows a placeholder for a file of the hosting PreviewActivity that cannot be previewed: its type
 * icon, its name, a flag note and an open-with-another-app button. The file is chosen by the
 * position in the arguments, read in onCreate, and the views are filled from the activity each
 * time the fragment resumes.
 */
package com.soldetra.soldetra.ui.preview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;

public class PreviewUnsupportFragment extends BaseFragment {

    public static PreviewUnsupportFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("Position", position);

        PreviewUnsupportFragment fragment = new PreviewUnsupportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int mPosition;
    private PreviewActivity previewActivity;

    private ImageView iconView;
    private TextView nameText;
    private TextView secretText;
    private Button openButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast on any other host, since onResume and onClick call into PreviewActivity.
        if (context instanceof PreviewActivity) {
            previewActivity = (PreviewActivity) context;
        } else {
            throw new ClassCastException("The activity must extend PreviewActivity.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or key falls back to -1, which is rejected.
        mPosition = (getArguments() != null) ? getArguments().getInt("Position", -1) : -1;
        if (mPosition == -1) {
            throw new IllegalArgumentException("Preview file position is illegal.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_preview_unsupport, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filled on every resume rather than once, so the view picks up the activity's current
        // file for this position.
        bindFile(previewActivity.getFileAt(mPosition));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);


        switch (v.getId()) {
            case R.id.btn_open_with_other_app:
                // The call takes no position, so it relies on the activity's own current file.
                previewActivity.openWithOtherApp();
                break;
            default:
                break;
        }
    }

    private void bindFile(U9AbstractFile file) {
        iconView.setImageResource(FileUtils2.getLargeIconRes(file.getType()));
        nameText.setText(file.getName());

        // bindFile runs on each resume, so both branches set the visibility explicitly.
        if (file.isFlagged()) {
            secretText.setVisibility(View.VISIBLE);
        } else {
            secretText.setVisibility(View.GONE);
        }

        // Only a U9File gets the open-with button; any other U9AbstractFile hides it.
        if (file instanceof U9File) {
            openButton.setVisibility(View.VISIBLE);
        } else {
            openButton.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        iconView = (ImageView) findClickableView(R.id.iv_type);
        nameText = (TextView) findClickableView(R.id.tv_name);
        // Limits the name to the screen width less 64 dp through DisplayUtils, so a long name does
        // not grow past the screen.
        nameText.setMaxWidth(DisplayUtils.getScreenSize(getContext()).x - DisplayUtils.dpToPx(64));
        secretText = (TextView) findClickableView(R.id.tv_secret);
        openButton = (Button) findClickableViewById(R.id.btn_open_with_other_app);
    }
}
