/*
 * Binds one Contact into a selectable list row. The constructor looks up the row's views and sends
 * taps to a Callback. bindData fills in the name, either a photo or a colored initial, a check
 * mark and one line per contact detail. The Callback supplies the selection state and receives
 * clicks. Factory is abstract and implements Callback itself, so a single subclass both creates
 * holders and answers them. fillContactData walks each raw contact's data entries, asks
 * inflateData for a line per entry, and keeps only the lines it returns.
 */
package com.quavetia.app.transfer.page.contact.select.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.bo.contact.ContactData;
import com.quavetia.app.transfer.bo.contact.ContactRaw;
import com.quavetia.app.transfer.bo.contact.TypedValue;
import com.quavetia.app.transfer.enums.ContactDataType;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;
import com.quavetia.app.transfer.utils.ColorUtils;

import java.util.List;

public class ContactSelectViewHolder extends SimpleViewHolder<Contact> {
    @NonNull
    public final View checkView;
    @NonNull
    public final TextView vIconText;
    @NonNull
    public final CardView vIconLayout;
    @NonNull
    public final ImageView vIconImage;
    @NonNull
    public final TextView vName;
    @NonNull
    public final LinearLayout vMoreLine;
    @NonNull
    public final Callback callback;

    /**
     * Set by bindData and read by the click listener; it stays null until the first bind, so taps
     * before then are ignored.
     */
    public Contact itemData = null;

    public ContactSelectViewHolder(View view, Callback callback) {
        super(view);
        this.callback = callback;
        this.vIconText = view.findViewById(R.id.contact_icon);
        this.vIconImage = view.findViewById(R.id.contact_icon_img);
        this.vName = view.findViewById(R.id.contact_name);
        this.vIconLayout = view.findViewById(R.id.contact_icon_layout);
        this.vMoreLine = view.findViewById(R.id.contact_detail_layout);
        this.checkView = view.findViewById(R.id.check_view);

        // getAdapterPosition is read when the tap happens, so the position is the row's current
        // place in the list, not where it was when bound.
        view.setOnClickListener((v) -> {
            if (itemData != null) {
                callback.onClick(getAdapterPosition(), itemData);
            }
        });
    }

    @Override
    public void bindData(Contact data) {
        this.itemData = data;

        // INVISIBLE rather than GONE keeps the check mark's space, so selected and unselected rows
        // lay out the same.
        this.checkView.setVisibility(callback.isSelected(data) ? View.VISIBLE : View.INVISIBLE);

        String name = data.getDisplayName();
        // An empty or null name is replaced by one space, so substring(0, 1) below cannot fail; a
        // null name then shows a blank initial and a blank name line.
        if (TextUtils.isEmpty(name)) name = " ";
        this.vIconText.setText(name.substring(0, 1).toUpperCase());
        this.vName.setText(name);

        // Exactly one of the photo and the initial letter is visible, chosen by whether a photo
        // URI exists.
        boolean hasImg = data.getPhotoUri() != null;
        this.vIconText.setVisibility(hasImg
                ? View.GONE : View.VISIBLE);
        this.vIconImage.setVisibility(hasImg
                ? View.VISIBLE : View.GONE);
        if (hasImg) {
            this.vIconImage.setImageURI(Uri.parse(data.getPhotoUri()));
        }

        // The card color is computed from the name after the one-space replacement above.
        this.vIconLayout.setCardBackgroundColor(ColorUtils.stringColor(name));

        this.fillContactData(data.getRawContacts());
    }

    public final void fillContactData(List<ContactRaw> raws) {
        // Clearing comes first because holders are recycled; without it, lines from the contact
        // bound before would stay in the row.
        vMoreLine.removeAllViews();
        if (raws == null) return;

        LayoutInflater inflater = LayoutInflater.from(vMoreLine.getContext());
        for (int i = 0; i < raws.size(); i++) {
            List<ContactData> dataList = raws.get(i).getData();
            // A raw contact with no data list adds no lines.
            if (dataList == null) continue;

            for (int j = 0; j < dataList.size(); j++) {
                View view = inflateData(inflater,
                        dataList.get(j), vMoreLine);
                // inflateData returns null for types it does not render, and those entries add
                // nothing.
                if (view != null) {
                    vMoreLine.addView(view);
                }
            }
        }

    }

    /**
     * Inflates a detail line before checking the type, then fills it for phone, email,
     * organization or postal data. It returns null for any other type, and for organization or
     * postal data whose formatted text is null. Phone keeps the icon the layout already has, while
     * the other three set their own icon. Phone and email show the "data1" value, or an empty
     * string when it is absent.
     */
    @Nullable
    public static View inflateData(LayoutInflater inflater, ContactData data, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_contact_data_phone, parent, false);
        TextView body = view.findViewById(R.id.contact_data_body);
        ImageView icon = view.findViewById(R.id.contact_data_icon);

        if (ContactDataType.Phone.equals(data.getType())) {
            TypedValue typedValue = data.getData("data1");
            body.setText(String.valueOf(typedValue == null ? "" : typedValue.value));
            return view;
        }

        if (ContactDataType.Email.equals(data.getType())) {
            icon.setImageResource(R.drawable.ic_email);
            TypedValue typedValue = data.getData("data1");
            body.setText(String.valueOf(typedValue == null ? "" : typedValue.value));
            return view;
        }

        if (ContactDataType.Organization.equals(data.getType())) {
            icon.setImageResource(R.drawable.ic_company);
            String text = data.asOrganization();
            // A null organization text falls through to the postal check, which cannot match, so
            // the method returns null.
            if (text != null) {
                body.setText(text);
                return view;
            }
        }

        if (ContactDataType.StructuredPostal.equals(data.getType())) {
            icon.setImageResource(R.drawable.ic_address_pin);
            String text = data.asPostal();
            if (text != null) {
                body.setText(text);
                return view;
            }
        }

        return null;
    }


    public abstract static class Factory implements HolderFactory<Contact>, Callback {
        @Override
        public SimpleViewHolder<Contact> createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View root = inflater.inflate(R.layout.contact_list_item, parent, false);
            return new ContactSelectViewHolder(root, this);
        }
    }

    public interface Callback {
        boolean isSelected(Contact data);

        void onClick(int position, Contact data);
    }
}
