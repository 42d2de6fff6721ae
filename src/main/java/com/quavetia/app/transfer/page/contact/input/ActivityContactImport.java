/*
 * Screen that shows the contacts carried by a message and lets them be imported. `onCreate` reads
 * the message id, builds a `VModelContactImport` for that id through `ModelFactoryLong` plus a
 * `VModelProgress`, then `bindModel` observes both. When the parsed list arrives, a null list
 * shows an error dialog that closes the screen. Otherwise a view-only fragment is used for local
 * messages and an import fragment for received ones, with the count in the title. When progress
 * reports importing, a progress dialog appears, and dismissing it starts the comparison against
 * the device's contacts.
 */
package com.quavetia.app.transfer.page.contact.input;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.contact.input.frag.FragmentContactImport;
import com.quavetia.app.transfer.page.contact.input.frag.FragmentContactView;
import com.quavetia.app.transfer.page.contact.input.frag.ImportProgressDialog;
import com.quavetia.app.transfer.utils.ModelFactoryLong;

import java.util.List;
import java.util.Locale;

public class ActivityContactImport extends AppCompatActivity {

    public Handler mainHandler;

    public VModelContactImport contactImportVModel;

    public VModelProgress vModelProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // `Handler()` with no argument binds to the calling thread's Looper, which is the main
        // thread in `onCreate`.
        mainHandler = new Handler();

        setContentView(R.layout.activity_contact_import);
        long msgId = getIntent().getLongExtra("msg_id", -1);
        // A missing extra is reported and the screen closes before any view model exists, so
        // `bindModel` never runs without its models.
        if (msgId == -1) {
            UmengStatistic.reportInvalidMessageId(msgId, MessageType.contact);
            finish();
            return;
        }

        // The view model survives configuration changes, so its constructor, and with it contact
        // loading, runs once per screen rather than on every rotation.
        contactImportVModel = new ViewModelProvider(this, new ModelFactoryLong(msgId)).get(VModelContactImport.class);

        // Shares this activity's scope, so fragments that get `VModelProgress` from the activity
        // reach the same instance whose importing flag is observed below.
        vModelProgress = new ViewModelProvider(this).get(VModelProgress.class);

        initView();
        bindModel();
    }

    public final void initView() {
        // Show the back arrow on the toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every item returns true: home closes the screen and any other item is consumed without
        // action.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    public final void bindModel() {
        contactImportVModel.observeContacts(this, new Observer<List<Contact>>() {
            @Override
            public void onChanged(List<Contact> contacts) {
                // Computed before the branch so both `runOnCommit` lambdas can capture a fixed
                // count; it is 0 only on the null path, which does not use it.
                int contactSize = contacts != null ? contacts.size() : 0;
                if (contacts == null) {
                    // `loadContacts` posts null when reading or parsing the message fails; the
                    // screen finishes once this error dialog is dismissed.
                    ErrorMessageDialog.create("消息已丢失\n无法导入", 3000)
                            .setOnDismiss(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .show(getSupportFragmentManager(), "tip");
                } else {
                    // `isLocalMessage` is true for messages this device sent, which are only
                    // viewed and titled as sent contacts.
                    if (contactImportVModel.isLocalMessage()) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.view_root, FragmentContactView.newInstance(), "contact-view")
                                .runOnCommit(() -> {
                                    ActionBar actionBar = getSupportActionBar();
                                    if (actionBar != null) {
                                        actionBar.setTitle(String.format(Locale.CHINA, "已发送的联系人(%d条)", contactSize));
                                    }
                                })
                                .commit();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.view_root, FragmentContactImport.newInstance(), "contact-import")
                                .runOnCommit(() -> {
                                    ActionBar actionBar = getSupportActionBar();
                                    if (actionBar != null) {
                                        actionBar.setTitle(String.format(Locale.CHINA, "收到联系人(%d条)", contactSize));
                                        // Only the import variant raises the toolbar elevation.
                                        actionBar.setElevation(1f);
                                    }
                                })
                                .commit();
                    }

                }
            }
        });

        // Created once and reused for every import. Its dismissal reruns `compareExistContacts`,
        // so the new, merge and same groups reflect the contacts just written.
        ImportProgressDialog dialogProgress = ImportProgressDialog.create().setOnDismiss(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                contactImportVModel.compareExistContacts(getContentResolver());
            }
        });
        vModelProgress.observeImporting(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean importing) {
                // `isAdded` stops a second show while the dialog is up. A false value does nothing
                // here, so closing the dialog is left to the dialog itself.
                if (importing && !dialogProgress.isAdded()) {
                    dialogProgress.show(getSupportFragmentManager(), "progress");
                }
            }
        });

    }

    public static void start(Context context, Long messageId) {
        Intent intent = new Intent(context, ActivityContactImport.class);
        // Stored under `msg_id`, the key `onCreate` reads.
        intent.putExtra("msg_id", messageId);
        context.startActivity(intent);
    }

}
