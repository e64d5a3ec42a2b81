/*
 * Supplies three guide pages for the start screen's ViewPager. Each page inflates the same layout
 * and takes its top image, bottom image and text by position from three parallel arrays. The
 * constructor fills the inherited mList with the three text ids. Only the last page shows an extra
 * section. It has a start button, a checkbox that enables or disables that button, and an
 * agreement link. Both clicks call back into StartActivity when it is the host.
 */
package com.soldetra.soldetra.ui.splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.preview.adapter.BasePagerAdapter;
import com.soldetra.soldetra.utils.DisplayUtils;

public class SplashPagerAdapter extends BasePagerAdapter<Integer> {

    /**
     * Must match the length of the three arrays; bindPage uses it only to find the last page.
     */
    private final int pageCount = 3;
    /**
     * Indexed by position in bindPage, so the three arrays must keep the same length and order.
     */
    private int[] topImages = new int[]{
            R.drawable.icon_splash_page_top_1,
            R.drawable.icon_splash_page_top_2,
            R.drawable.icon_splash_page_top_3
    };

    private int[] bottomImages = new int[]{
            R.drawable.icon_splash_page_bootom_1,
            R.drawable.icon_splash_page_bootom_2,
            R.drawable.icon_splash_page_bootom_3
    };

    private int[] textResIds = new int[]{
            R.string.label_walk_through_v3_1,
            R.string.label_walk_through_v3_2,
            R.string.label_walk_through_v3_3
    };

    /**
     * Checked with instanceof before each callback, so under any other host the start button and
     * agreement link do nothing.
     */
    private Context mContext;

    public SplashPagerAdapter(Context context) {
        this.mContext = context;
        // One entry per text id, three in all.
        for (int id : textResIds) {
            mList.add(id);
        }
    }

    /**
     * 绑定每一页数据
     */
    @Override
    protected void bindPage(int position, View view) {
        ImageView splashTopIv = view.findViewById(R.id.id_splash_top);
        ImageView splashButtomIv = view.findViewById(R.id.id_splash_bootom);
        TextView splashTv = view.findViewById(R.id.tv_spalsh_text);
        splashTopIv.setImageResource(topImages[position]);
        splashButtomIv.setImageResource(bottomImages[position]);
        splashTv.setText(textResIds[position]);

        // Position 2 shows the start section; every other page sets it GONE explicitly.
        if (position == pageCount - 1) {
            view.findViewById(R.id.layout_splash_3).setVisibility(View.VISIBLE);

            // Declared final so the checkbox listener below can enable, disable and restyle it.
            final Button startButton = view.findViewById(R.id.group_start);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting goes through the permission request, not straight to the next
                    // screen.
                    if (mContext instanceof StartActivity) {
                        ((StartActivity) mContext).requestRequiredPermissions();
                    }
                }
            });

            // The button state follows the checkbox only after its first change; before that, the
            // layout decides whether the button is enabled.
            CheckBox agreeCb = view.findViewById(R.id.cb_agree);
            agreeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                    if(on){
                        startButton.setEnabled(true);
                        startButton.setBackgroundResource(R.drawable.bg_btn_splash_enter_v3);
                        startButton.setTextColor(DisplayUtils.getColor(R.color.color_white));
                    }else{
                        startButton.setEnabled(false);
                        startButton.setBackgroundResource(R.drawable.bg_btn_splash_enter_disable_v3);
                        startButton.setTextColor(DisplayUtils.getColor(R.color.color_white_40));
                    }
                }
            });

            // Opens the agreement dialog on the host activity.
            TextView agreementTv = view.findViewById(R.id.tv_agreement);
            agreementTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContext instanceof StartActivity) {
                        ((StartActivity) mContext).showAgreement();
                    }
                }
            });
        } else {
            view.findViewById(R.id.layout_splash_3).setVisibility(View.GONE);
        }
    }


    /**
     * 创建view
     */
    @Override
    protected View createPageView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // attachToRoot is false, so the view is returned unattached, and parent only supplies
        // layout params.
        return inflater.inflate(R.layout.splash_fragment_viewpager_v3_common, parent, false);
    }
}
