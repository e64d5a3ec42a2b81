/*
 * Runs a chat-style screen for sending text and files to a device, backed by a DeviceChatViewModel
 * that is also the layout's view model. The presenter is attached to the root layout at view
 * creation. Its onCreate runs only after the message list, the input field and a layout listener
 * are set up. While attached, the window resizes for the soft keyboard, which lets the layout
 * listener detect an open keyboard from a smaller root view and keep the newest message visible.
 * On detach the window goes back to pan mode and the presenter is destroyed.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.ActivityFragment;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.databinding.WirelessDiskInfoBinding;
import com.soldetra.soldetra.ui.wirelessdisk.adapter2.MessageAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceChatViewModel;
import com.soldetra.soldetra.utils.KeyboardUtils;

public class SendFileFragment extends ActivityFragment {
    private WirelessDiskInfoBinding binding;
    private DeviceChatViewModel presenter;
    /**
     * Display height captured once in setupLayoutListener and compared with the root view's height
     * on each layout pass.
     */
    private int screenHeight;
    /**
     * Kept so onDetach can reset the soft input mode; it is cleared there.
     */
    private Activity mActivity;

    public static SendFileFragment newInstance(DeviceChatViewModel presenter) {
        Bundle args = new Bundle();
        SendFileFragment fragment = new SendFileFragment();
        fragment.presenter = presenter;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_send_file, container, false);
        binding.setViewModel(presenter);
        // The presenter receives the root layout as well as the context.
        presenter.attach(getContext(), binding.rootLayout);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        setupInput();
        setupLayoutListener();
        // Called last, so the presenter starts with the list adapter and input listeners already
        // in place.
        presenter.onCreate();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // ADJUST_RESIZE shrinks the window when the keyboard opens. The keypad-height check in
        // setupLayoutListener depends on this.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void setupInput() {
        binding.btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyboard();
            }
        });
        // A share link, if present, is put into the input with the cursor at its end, and the
        // keyboard toggle runs.
        String shareTxt = presenter.getShareLink();
        if (!TextUtils.isEmpty(shareTxt)) {
            binding.inputText.setText(shareTxt);
            binding.inputText.setSelection(shareTxt.length());
            showKeyboard();
        }
        binding.inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = textView.getText().toString();
                    // Only text with non-whitespace characters is sent. For "  ", the trimmed
                    // string is "", so nothing is sent and false is returned, which leaves the
                    // action to the default handling.
                    if (!"".equals(content) && !"".equals(content.trim())) {
                        presenter.sendText(content);
                        // Clearing the field also triggers onTextChanged, so setSavedPath receives
                        // an empty string.
                        binding.inputText.setText(null);
                        return true;
                    }
                }
                return false;
            }
        });

        binding.inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every edit, including programmatic ones, is forwarded as it happens.
                presenter.setSavedPath(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    private void showKeyboard() {
        // When toggleExpanded returns true the keyboard is hidden; otherwise it is shown after a
        // short delay.
        if (presenter.toggleExpanded()) {
            KeyboardUtils.hideKeyboard(binding.inputText);
        } else {
            showKeyboardDelayed(binding.inputText);
        }
    }

    private void showKeyboardDelayed(final EditText editText) {
        // Showing is posted to the EditText's queue with a 50 ms delay instead of being done
        // inline.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(editText);
            }
        }, 50);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Switches back to pan mode before the activity reference is dropped.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mActivity = null;
        presenter.destroy();
        super.onDetach();
    }

    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
        binding.fileList.setLayoutManager(layoutManager);

        MessageAdapter adapter = new MessageAdapter();
        binding.fileList.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Insert at the top of the list: for 5 items, position is 5 and the list jumps to
                // 4, the last inserted item; position is 0 only when itemCount is 0, which jumps
                // to 1. Insert elsewhere: inserting 3 at 10 smooth-scrolls toward 13.
                if (positionStart == 0) {
                    int position = positionStart + itemCount;
                    layoutManager.scrollToPosition(position == 0 ? 1 : itemCount - 1);
                } else {
                    binding.fileList.smoothScrollToPosition(positionStart + itemCount);
                }
                super.onItemRangeInserted(positionStart, itemCount);
            }
        });
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // New messages fade in over 500 ms.
        animator.setAddDuration(500);
        binding.fileList.setItemAnimator(animator);

        binding.fileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag on the list hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(binding.inputText);
                }
            }
        });
    }

    private void setupLayoutListener() {
        this.screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 手机屏幕高度
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a 1920 px screen with a 1200 px root gives 720 > 1920 / 5 = 384, so the
                // list jumps to its last item.
                int keypadHeight = screenHeight - binding.getRoot().getHeight();
                if (screenHeight / 5 < keypadHeight) {
                    int itemCount = binding.fileList.getAdapter().getItemCount();
                    binding.fileList.scrollToPosition(itemCount - 1);
                }
            }
        });
    }
}
