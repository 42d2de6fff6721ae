/*
 * Shows a help screen as a vertical list of collapsible question entries, each described by an
 * ItemDescriber whose answer is either indented plain text or a separate layout resource. onCreate
 * sets the content view and then calls initView, which binds the container and attaches each
 * entry's header row in list order. An answer view is inflated only the first time its entry is
 * expanded, and is kept for later toggles. Each describer holds its own itemView and expanded
 * flag, so entries open and close independently. start opens the screen from any Context.
 */
package com.quavetia.app.transfer.page.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;

import java.util.ArrayList;
import java.util.List;

public class UseGuideActivity extends AppCompatActivity {

    @BindView(R.id.item_list_container) public LinearLayout vItemListContainer;

    /**
     * Entries are added in an instance initializer of an anonymous ArrayList subclass, and their
     * order here is the on-screen order. layout() entries keep a layout id with null text, while
     * text() entries keep -1 as the layout id.
     */
    public final List<ItemDescriber> itemTitles = new ArrayList<ItemDescriber>() {
        {
            add(ItemDescriber.layout("使用教程", R.layout.guide_tutorial_content));

            add(ItemDescriber.text("应用备份能不能把应用内的数据带过去？",
                    "不能。\n" +
                    "安卓系统出于数据安全考虑，除了应用本身，禁止其他应用获取其内部数据，所以备份工具无法实现应用内部数据的备份。\n" +
                    "只有在Root手机中可能实现应用全数据的迁移，但手机Root后极度不安全，不建议这样做。"));

            add(ItemDescriber.layout("微信聊天记录怎么备份？", R.layout.guide_weixin_content));

            add(ItemDescriber.text("为什么建议在手机热点下，做换机数据备份？",
                    "因为备份速度更快，更稳定。\n" +
                    "家里或者办公室的无线网络，连接设备较多，环境复杂，备份速度一般在2-10MB/s之间波动。\n" +
                    "而使用手机热点时，速度稳定在8-10MB/s，传输也更稳定。\n" +
                    "另外，本软件使用热点备份数据时，不会消耗移动数据流量。"));

            add(ItemDescriber.text("为什么我在新手机中，找不到某人的号码了？",
                    "某人号码可能存储在sim卡中，而新机中联系人设置中关闭了sim卡联系人的显示。\n" +
                    "只需到联系人设置中打开相关显示开关即可。\n" +
                    "另外，备份号码时可以留意发送的号码数量，和手机中存储的号码数量是否一致，以避免遗漏。"));

            add(ItemDescriber.text("为什么我的手机中应用备份后，系统不给安装？",
                    "Vivo手机的部分机型，会检测应用来源，非本机应用市场下载的应用，会拒绝安装。" +
                    "需要去【设置】中打开类似【允许安装未知来源应用】的开关。"));

            add(ItemDescriber.text("本机解锁和VIP解锁有什么区别？",
                    "本软件为收费解锁软件，有两种方式：本机解锁、VIP解锁。\n" +
                    "VIP解锁，￥9.8，账号永久授权，可以在多手机中登录并使用备份功能。\n" +
                    "本机解锁，￥5.8，本手机可以永久使用备份功能。\n" +
                    "如果您希望手机互相传送数据、或者以后换手机时继续使用本软件，建议购买VIP解锁功能。\n" +
                    "如果只需要当前手机使用，可以购买本机解锁。\n" +
                    "Tip：备份中的数据接收方（即新手机）无需解锁。"));

            add(ItemDescriber.text("为什么要收费？",
                    "和其他备份软件相比，我们\n" +
                    "1. 使用方便。只需扫描二维码，手机会自动进入备份聊天界面，像微信聊天一样，选择和发送备份数据。\n" +
                    "2. 兼容全品牌机型和最新的Android版本，性能稳定。\n" +
                    "3. 本地点对点加密传输，数据不上云，防止号码等隐私数据的泄露。\n" +
                    "我们希望为您提供便利、节省时间，也希望能获得您的赞助，感谢您的理解、使用和支持！"));

            add(ItemDescriber.text("还有疑问怎么办？",
                    "加客服微信：support-example。\n" +
                    "在使用过程中遇到任何问题，或者有任何手机数据备份相关的疑问，都欢迎添加微信，联系我们！"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, because ButterKnife.bind in initView looks up
        // item_list_container in this inflated layout.
        setContentView(R.layout.activity_use_guide);

        initView();

        bindModel();
    }

    public final void initView() {
        // Binding fills vItemListContainer, and the attach loop below depends on it being set.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(1);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only header rows are added here, so the container ends up with one child per entry;
        // answer views are created lazily in expand.
        for (int i = 0; i < itemTitles.size(); i++) {
            itemTitles.get(i).attach(this, vItemListContainer);
        }
    }

    public final void bindModel() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, UseGuideActivity.class);
        // NEW_TASK lets callers pass a non-Activity Context, such as the application context,
        // without startActivity failing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static class ItemDescriber {

        public final String title;
        public final int layoutContent;
        public final String textContent;
        /**
         * Set by attach; before that, close and expand only flip the expanded flag.
         */
        public View itemView;

        public boolean expanded = false;

        public ItemDescriber(String title, int layoutContent, String textContent) {
            this.title = title;
            this.layoutContent = layoutContent;
            // Indent every line with a full-width space
            if (textContent != null) {
                String[] lines = textContent.split("\n");
                StringBuilder indented = new StringBuilder();
                for (int i = 0; i < lines.length; i++) {
                    // The separator goes before every line except the first, so the result never
                    // starts with a line break.
                    indented.append(i > 0 ? "\n" : "");
                    indented.append("　");
                    indented.append(lines[i]);
                }
                this.textContent = indented.toString();
            } else {
                this.textContent = null;
            }
        }

        public static ItemDescriber layout(String title, int layoutId) {
            return new ItemDescriber(title, layoutId, null);
        }

        public static ItemDescriber text(String title, String textFormat) {
            return new ItemDescriber(title, -1, textFormat);
        }

        /**
         * Shared by the title view and the whole row, so a tap on either toggles the same entry
         * and flag.
         */
        public View.OnClickListener clickLsn = v -> {
            if (expanded) {
                close();
            } else {
                expand();
            }
        };

        public final void attach(Context context, LinearLayout viewContainer) {
            int margin = context.getResources().getDimensionPixelSize(R.dimen.dp1);

            // Inflated with attachToRoot false, so addView below can attach it with explicit
            // LinearLayout params.
            itemView = LayoutInflater.from(context)
                    .inflate(R.layout.include_guide_item, viewContainer, false);

            TextView titleView = itemView.findViewById(R.id.item_title);
            titleView.setText(title);
            titleView.setOnClickListener(clickLsn);

            itemView.setOnClickListener(clickLsn);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The gap above each row is ten times the dp1 dimension, in pixels.
            layoutParams.topMargin = margin * 10;
            viewContainer.addView(itemView, layoutParams);
        }

        /**
         * Inflated against the container only for layout params; the caller adds the returned view
         * itself.
         */
        public final View buildTextContent(ViewGroup container) {
            View view =  LayoutInflater.from(container.getContext())
                    .inflate(R.layout.guide_content_text, container, false);
            // Text始终直接设置
            TextView contentTv = view.findViewById(R.id.content_text_view);
            contentTv.setText(textContent);
            return view;
        }

        public final View buildLayout(ViewGroup container) {
            return LayoutInflater.from(container.getContext())
                    .inflate(layoutContent, container, false);
        }

        /**
         * The content child stays attached while hidden, so the next expand reuses it instead of
         * inflating again.
         */
        public final void close() {
            if (itemView != null) {
                View vItemContent = itemView.findViewById(R.id.item_content);
                vItemContent.setVisibility(View.GONE);

                ImageView vItemFlag = itemView.findViewById(R.id.item_btn_expand);
                // The indicator is fully opaque when collapsed and dimmed to 0.3 when expanded.
                vItemFlag.setAlpha(1.0f);
            }
            expanded = false;
        }

        public final void expand() {
            if (itemView != null) {
                FrameLayout vItemContent = itemView.findViewById(R.id.item_content);
                // Content is built only while the frame is empty; text takes priority, so the
                // layout is used only when textContent is null.
                if (vItemContent.getChildCount() == 0) {
                    vItemContent.addView(textContent != null
                            ? buildTextContent(vItemContent)
                            // Layout 是排他的：否则每次激活，都再创建一个实例
                            : buildLayout(vItemContent));
                }
                vItemContent.setVisibility(View.VISIBLE);

                ImageView vItemFlag = itemView.findViewById(R.id.item_btn_expand);
                vItemFlag.setAlpha(0.3f);
            }
            expanded = true;
        }
    }
}
