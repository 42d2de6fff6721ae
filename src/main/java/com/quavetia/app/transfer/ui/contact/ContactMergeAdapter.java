/*
 * Shows merge contacts in a RecyclerView, each row with an initial or photo, a colored badge, a
 * check mark and one line per phone, email, company or address entry. setContacts copies the given
 * SelectData wrappers into the adapter's list and redraws. onBindViewHolder hands each wrapper to
 * SelectorHolder.bindData, which fills the row and rebuilds its detail lines through
 * fillContactData and inflateData. When the adapter is selectable, a row click flips the wrapper's
 * flag in place, shows or hides the check mark and then calls the SelectChangeListener; otherwise
 * rows get no click handler.
 */
package com.quavetia.app.transfer.ui.contact;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.bo.contact.ContactData;
import com.quavetia.app.transfer.enums.ContactDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContactMergeAdapter extends RecyclerView.Adapter<ContactMergeAdapter.SelectorHolder> {
    public static class ClickResult {
        public final int position;
        public final boolean isSelected;

        private ClickResult(int position, boolean isSelected) {
            this.position = position;
            this.isSelected = isSelected;
        }
    }

    /**
     * Holds the same wrapper objects passed to setContacts, so toggling a row's selection changes
     * the caller's wrappers as well.
     */
    public final List<SelectData<Contact.MergeContact>> contacts = new ArrayList<>();
    public final boolean selectable;
    /**
     * Read at click time, so a listener set after rows were created still gets changes; while it
     * is null, clicks only toggle selection.
     */
    public SelectChangeListener selectChangeListener;

    public ContactMergeAdapter(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnSelectChangeLsn(SelectChangeListener lsn) {
        selectChangeListener = lsn;
    }

    /**
     * Clearing before adding makes the list equal data; notifyDataSetChanged then rebinds every
     * visible row.
     */
    public void setContacts(List<SelectData<Contact.MergeContact>> data) {
        this.contacts.clear();
        this.contacts.addAll(data);
        notifyDataSetChanged();
    }

    public interface SelectChangeListener {
        void onChange();
    }

    @NonNull
    @Override
    public SelectorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectorHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false),
                !selectable ? null : (result) -> {
                    if (selectChangeListener != null) {
                        selectChangeListener.onChange();
                    }
                });
    }

    @Override
    public void onBindViewHolder(@NonNull SelectorHolder holder, int position) {
        holder.bindData(contacts.get(position));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public static class SelectorHolder extends RecyclerView.ViewHolder {
        public final TextView vIconText;
        public final ImageView vIconImage;
        public final TextView vName;
        public final CardView vIconLayout;
        public final LinearLayout vMoreLine;
        public final ImageView vCheckFlag;

        /**
         * Set by bindData and read by the click handler; it is null until the first bind, which
         * the handler checks before toggling.
         */
        public SelectData<Contact.MergeContact> itemData = null;

        public SelectorHolder(@NonNull View itemView, final Consumer<ClickResult> clickListener) {
            super(itemView);

            vIconText = itemView.findViewById(R.id.contact_icon);
            vIconImage = itemView.findViewById(R.id.contact_icon_img);
            vName = itemView.findViewById(R.id.contact_name);
            vIconLayout = itemView.findViewById(R.id.contact_icon_layout);
            vMoreLine = itemView.findViewById(R.id.contact_detail_layout);
            vCheckFlag = itemView.findViewById(R.id.check_view);

            if (null != clickListener) {
                itemView.setOnClickListener((v -> {
                    if (null == itemData) {
                        return;
                    }

                    // toggle flips the wrapper's own flag, so the state outlives holder recycling
                    // and shows again when bindData reads isSelected.
                    boolean selected = itemData.toggle();
                    clickListener.accept(new ClickResult(getAdapterPosition(), selected));
                    // Updates the check mark directly instead of asking the adapter to rebind;
                    // GONE also removes it from the layout instead of keeping its space.
                    vCheckFlag.setVisibility(selected ? View.VISIBLE : View.GONE);
                }));

            }
        }

        /**
         * Fills the row from a MergeContact: check mark from the wrapper, then name and initial,
         * then photo or initial badge, then a badge color with a random hue from 0 to 360 and
         * saturation and value of 0.5, so the color changes on each bind, then the detail lines
         * with clicks enabled.
         */
        @SuppressLint("DefaultLocale")
        public void bindData(SelectData<Contact.MergeContact> data) {
            this.itemData = data;
            vCheckFlag.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
            String contactName = this.itemData.data.name;
            // TextUtils.isEmpty is true for null and for an empty string, and the single space
            // keeps substring(0, 1) from throwing; a name such as "maria" gives the initial "M".
            if (TextUtils.isEmpty(contactName)) {
                contactName = " ";
            }

            vIconText.setText(contactName.substring(0, 1).toUpperCase());
            vName.setText(contactName);

            boolean hasPhoto = this.itemData.data.photoUri != null;

            // Exactly one of the initial text and the photo is visible, chosen only by whether
            // photoUri is null.
            vIconText.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
            vIconImage.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);

            if (hasPhoto) {
                vIconImage.setImageURI(Uri.parse(this.itemData.data.photoUri));
            }

            // 设置随机的颜色
            vIconLayout.setCardBackgroundColor(Color.HSVToColor(new float[]{new Random().nextFloat() * 360, 0.5f, 0.5f}));

            // 自动填充
            fillContactData(this.itemData.data.dataNew, false);
        }

        /**
         * 填写联系人的数据
         *
         * @param datas        数据
         * @param disableClick 禁用点击
         */
        public final void fillContactData(List<ContactData> datas, boolean disableClick) {
            // 移除所有View
            vMoreLine.removeAllViews();

            // removeAllViews runs first because holders are reused; without it lines from earlier
            // contacts would pile up. A null list leaves the block empty.
            if (null == datas) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(vMoreLine.getContext());
            // 遍历并加入这些数据
            for (int i = 0; i < datas.size(); i++) {
                // Entries of unhandled types, and company or address entries that yield no text,
                // come back null and are skipped, so the added lines keep the order of datas.
                View view = inflateData(inflater, datas.get(i), vMoreLine, disableClick);
                if (view != null) {
                    vMoreLine.addView(view);
                }
            }
        }

        /**
         * 根据不同的数据类型产生不同的控件
         *
         * @param inflater     inflater
         * @param data         要填入的数据
         * @param parent       父布局
         * @param disableClick 禁用点击
         * @return 如果可以解析则返回该view，否则返回null
         */
        public static View inflateData(LayoutInflater inflater, final ContactData data, ViewGroup parent, boolean disableClick) {
            View result = null;
            // The phone-style row is inflated before the type is checked, and it is discarded
            // whenever result stays null.
            View view = inflater.inflate(R.layout.item_contact_data_phone, parent, false);
            final TextView vBody = view.findViewById(R.id.contact_data_body);
            // disableClick only switches the body text's enabled state; the call from bindData
            // always passes false.
            vBody.setEnabled(!disableClick);
            final ImageView vIcon = view.findViewById(R.id.contact_data_icon);

            // Phone rows keep whatever icon the layout declares; the other branches replace it.
            // Phone and email show the data1 entry as text through String.valueOf.
            if (ContactDataType.Phone.equals(data.getType())) {
                // 电话号码
                vBody.setText(String.valueOf(data.getData("data1").value));
                result = view;
            } else if (ContactDataType.Email.equals(data.getType())) {
                // 邮箱
                vIcon.setImageResource(R.drawable.ic_email);
                vBody.setText(String.valueOf(data.getData("data1").value));
                result = view;
            } else if (ContactDataType.Organization.equals(data.getType())) {
                // 公司
                vIcon.setImageResource(R.drawable.ic_company);
                // Company and address text come from asOrganization and asPostal; a null result
                // leaves result null, so that entry adds no line.
                String company = data.asOrganization();
                if (company != null) {
                    vBody.setText(company);
                    result = view;
                }
            } else if (ContactDataType.StructuredPostal.equals(data.getType())) {
                // 地址
                vIcon.setImageResource(R.drawable.ic_address_pin);
                String address = data.asPostal();
                if (address != null) {
                    vBody.setText(address);
                    result = view;
                }
            }

            // Null for any type other than phone, email, organization and postal address.
            return result;
        }

    }
}
