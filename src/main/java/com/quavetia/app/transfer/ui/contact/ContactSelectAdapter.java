/*
 * Lists full contacts for selection in a RecyclerView with the same row layout as the merge list:
 * initial or photo, a name-based badge color, a check mark and detail lines. setContacts copies
 * the SelectData wrappers and redraws. onBindViewHolder passes each wrapper to
 * SelectorHolder.bindData, which flattens the data entries of every raw contact into detail lines
 * through fillContactData and inflateData. In a selectable adapter a row click flips the wrapper's
 * flag, updates the check mark and notifies the SelectChangeListener; a non-selectable adapter
 * installs no click handler.
 */
package com.quavetia.app.transfer.ui.contact;

import android.annotation.SuppressLint;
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
import com.quavetia.app.transfer.bo.contact.ContactRaw;
import com.quavetia.app.transfer.enums.ContactDataType;
import com.quavetia.app.transfer.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectAdapter extends RecyclerView.Adapter<ContactSelectAdapter.SelectorHolder> {

    public static class ClickResult {
        public final int position;
        /**
         * Carries the clicked wrapper next to its position; the consumer built in
         * onCreateViewHolder reads neither and only fires onChange.
         */
        public final SelectData<Contact> data;
        public final boolean isSelected;

        private ClickResult(int position, SelectData<Contact> data, boolean isSelected) {
            this.position = position;
            this.data = data;
            this.isSelected = isSelected;
        }
    }

    /**
     * Holds the same wrapper objects passed to setContacts, so a click's toggle is visible to the
     * caller's wrappers.
     */
    public final List<SelectData<Contact>> contacts = new ArrayList<>();
    public final boolean selectable;
    /**
     * Looked up on each click, so it may be set or replaced after rows exist; null means clicks
     * only toggle.
     */
    public SelectChangeListener selectChangeListener;

    public ContactSelectAdapter(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnSelectChangeLsn(SelectChangeListener lsn) {
        selectChangeListener = lsn;
    }

    /**
     * Clearing first makes the list match data exactly; notifyDataSetChanged then rebinds all
     * visible rows.
     */
    public void setContacts(List<SelectData<Contact>> data) {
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
         * Assigned in bindData; the click handler returns early while it is still null.
         */
        public SelectData<Contact> itemData = null;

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

                    // Flips the flag stored in the wrapper, which bindData reads back when the
                    // holder is reused.
                    boolean selected = itemData.toggle();
                    clickListener.accept(new ClickResult(getAdapterPosition(), itemData, selected));
                    // INVISIBLE hides the check mark but keeps its space, so the row does not
                    // shift when selection changes.
                    vCheckFlag.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                }));

            }
        }

        /**
         * The name comes from getDisplayName and the badge color from ColorUtils.stringColor of
         * that same text, including the single-space fallback, instead of a random value.
         */
        @SuppressLint("DefaultLocale")
        public void bindData(SelectData<Contact> data) {
            this.itemData = data;
            vCheckFlag.setVisibility(data.isSelected() ? View.VISIBLE : View.INVISIBLE);
            String contactName = this.itemData.data.getDisplayName();
            // Covers both null and empty names; the single space keeps substring(0, 1) from
            // throwing, and a name such as "leo" gives "L".
            if (TextUtils.isEmpty(contactName)) {
                contactName = " ";
            }

            vIconText.setText(contactName.substring(0, 1).toUpperCase());
            vName.setText(contactName);

            boolean hasPhoto = this.itemData.data.getPhotoUri() != null;

            // Exactly one of initial and photo shows, decided only by whether getPhotoUri returns
            // null.
            vIconText.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
            vIconImage.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);

            if (hasPhoto) {
                vIconImage.setImageURI(Uri.parse(this.itemData.data.getPhotoUri()));
            }

            // 根据名字设置颜色
            vIconLayout.setCardBackgroundColor(ColorUtils.stringColor(contactName));

            // 自动填充
            fillContactData(this.itemData.data.getRawContacts());
        }

        /**
         * Walks raw contacts in list order and each one's data entries in order, so details of all
         * raw contacts land in one block; two raws holding phones [p1] and [p2, e1] give lines p1,
         * p2, e1 when all produce views.
         */
        public final void fillContactData(List<ContactRaw> raws) {
            // 移除所有View
            vMoreLine.removeAllViews();

            // Views are removed first because holders are recycled; a null list then leaves the
            // detail block empty instead of showing the previous contact.
            if (null == raws) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(vMoreLine.getContext());
            for (int i = 0; i < raws.size(); i++) {
                List<ContactData> datas = raws.get(i).getData();
                // A raw contact without a data list is skipped while later ones are still shown.
                if (null == datas) {
                    continue;
                }

                // 遍历并加入这些数据
                for (int j = 0; j < datas.size(); j++) {
                    View view = inflateData(inflater, datas.get(j), vMoreLine);
                    // Unhandled types and company or address entries without text return null and
                    // add no line.
                    if (view != null) {
                        vMoreLine.addView(view);
                    }
                }
            }
        }

        /**
         * 根据不同的数据类型产生不同的控件
         *
         * @param inflater inflater
         * @param data     要填入的数据
         * @param parent   父布局
         * @return 如果可以解析则返回该view，否则返回null
         */
        public static View inflateData(LayoutInflater inflater, final ContactData data, ViewGroup parent) {
            View result = null;
            // Inflated before the type test, so the view is thrown away whenever no branch sets
            // result.
            View view = inflater.inflate(R.layout.item_contact_data_phone, parent, false);
            final TextView vBody = view.findViewById(R.id.contact_data_body);
            final ImageView vIcon = view.findViewById(R.id.contact_data_icon);

            // Phone keeps the icon declared in the layout; email, company and address swap in
            // their own drawable. Phone and email show data1 through String.valueOf.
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
                // A null from asOrganization or asPostal leaves result null, so that entry is not
                // shown.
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

            // Null for every type other than the four handled here.
            return result;
        }

    }
}
