/*
 * Displays contacts in a RecyclerView, one card per contact. Each card has an initial or photo, a
 * name, and one line per supported detail. bindData fills the header, then fillContactData walks
 * every raw contact's data. Each data item goes through inflateData, which builds a line only for
 * phone, email, organization and postal entries.
 */
package com.quavetia.app.transfer.page.contact.input.adapter;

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
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.bo.contact.ContactData;
import com.quavetia.app.transfer.bo.contact.ContactRaw;
import com.quavetia.app.transfer.enums.ContactDataType;

import java.util.List;
import java.util.Random;

public class ContactViewListAdapter extends RecyclerView.Adapter<ContactViewListAdapter.ContactItem> {
    /**
     * Holds the caller's list itself; changes to it appear only after the adapter is notified.
     */
    public final List<Contact> contacts;

    public ContactViewListAdapter(List<Contact> list) {
        this.contacts = list;
    }

    @NonNull
    @Override
    public ContactItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
        return new ContactItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactItem holder, int position) {
        holder.bindData(contacts.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return contacts == null ? 0 : contacts.size();
    }

    public static class ContactItem extends RecyclerView.ViewHolder {
        public final TextView vName;
        public final TextView vIconText;
        public final ImageView vIconImage;
        public final CardView vIconLayout;
        public final LinearLayout vMoreLine;

        public ContactItem(@NonNull View view) {
            super(view);
            this.vIconText = view.findViewById(R.id.contact_icon);
            this.vIconImage = view.findViewById(R.id.contact_icon_img);
            this.vName = view.findViewById(R.id.contact_name);
            this.vIconLayout = view.findViewById(R.id.contact_icon_layout);
            this.vMoreLine = view.findViewById(R.id.contact_detail_layout);
        }

        public void bindData(Contact contact) {
            String displayName = contact.getDisplayName();
            // Null or empty names become a single space, so substring(0, 1) cannot throw; "anna"
            // gives the initial "A".
            if (TextUtils.isEmpty(displayName))
                displayName = " ";
            this.vIconText.setText(displayName.substring(0, 1).toUpperCase());
            this.vName.setText(displayName);

            boolean hasIconUri = contact.getPhotoUri() != null;
            // Exactly one of the letter initial and the photo is visible.
            this.vIconText.setVisibility(hasIconUri ? View.GONE : View.VISIBLE);
            this.vIconImage.setVisibility(hasIconUri ? View.VISIBLE : View.GONE);
            if (hasIconUri) this.vIconImage.setImageURI(Uri.parse(contact.getPhotoUri()));
            // Picks a random hue from 0 to 360 at half saturation and brightness on every bind, so
            // a card's colour changes whenever it is rebound.
            this.vIconLayout.setCardBackgroundColor(Color.HSVToColor(new float[]{new Random().nextFloat() * 360, 0.5f, 0.5f}));

            this.fillContactData(contact.getRawContacts());
        }

        public final void fillContactData(List<ContactRaw> raws) {
            // Holders are recycled, so rows left from the previously bound contact must be cleared
            // before adding new ones.
            this.vMoreLine.removeAllViews();
            if (raws == null) return;
            final LayoutInflater inflater = LayoutInflater.from(this.vMoreLine.getContext());
            for (int i = 0; i < raws.size(); i++) {
                final List<ContactData> datas = raws.get(i).getData();
                // Raw contacts without data add nothing; a null list is skipped rather than
                // failing.
                if (datas == null) continue;
                for (int j = 0; j < datas.size(); j++) {
                    final View addLine = inflateData(inflater, datas.get(j), this.vMoreLine);
                    // Unsupported types return null and are left out, so a contact may show fewer
                    // lines than it has data items.
                    if (addLine != null) this.vMoreLine.addView(addLine);
                }
            }
        }

        /**
         * Inflates without attaching, leaving the caller to add the line. It returns null for any
         * type other than the four handled, or when organization or postal formatting gives null.
         */
        public static View inflateData(LayoutInflater inflater, ContactData contactData, ViewGroup parent) {
            View lineView = inflater.inflate(R.layout.item_contact_data_phone, parent, false);
            final TextView lineText = lineView.findViewById(R.id.contact_data_body);
            final ImageView icon = lineView.findViewById(R.id.contact_data_icon);

            if (ContactDataType.Phone.equals(contactData.getType())) {
                // Phone lines keep whatever icon the row layout already shows; only the other
                // types set one.
                lineText.setText(String.valueOf(contactData.getData("data1").value));
                return lineView;
            } else if (ContactDataType.Email.equals(contactData.getType())) {
                icon.setImageResource(R.drawable.ic_email);
                lineText.setText(String.valueOf(contactData.getData("data1").value));
                return lineView;
            } else if (ContactDataType.Organization.equals(contactData.getType())) {
                icon.setImageResource(R.drawable.ic_company);
                String data = contactData.asOrganization();
                // A null formatted organization or postal value falls through to return null,
                // dropping the line.
                if (data != null) {
                    lineText.setText(data);
                    return lineView;
                }
            } else if (ContactDataType.StructuredPostal.equals(contactData.getType())) {
                icon.setImageResource(R.drawable.ic_address_pin);
                String data = contactData.asPostal();
                if (data != null) {
                    lineText.setText(data);
                    return lineView;
                }
            }
            return null;
        }
    }
}
