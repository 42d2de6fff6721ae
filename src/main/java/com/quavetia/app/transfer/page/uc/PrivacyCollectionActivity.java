/*
 * Shows a menu of privacy data categories and opens PrivacyDetailActivity for the one tapped. All
 * four item views share onItemClicked, which maps the clicked view's id to a PrivacyType. The up
 * button finishes the activity.
 */
package com.quavetia.app.transfer.page.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.enums.PrivacyType;

public class PrivacyCollectionActivity extends AppCompatActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK allows this screen to be opened from a non-Activity context.
     */
    public static void open(Context context){
        Intent intent = new Intent(context, PrivacyCollectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_collection);
        initView();
    }

    private void initView(){
        bindLayoutView();
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setElevation(1);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Adding a category needs both a listener here and a matching id branch in onItemClicked.
        findViewById(R.id.item_user_profile).setOnClickListener(this::onItemClicked);
        findViewById(R.id.item_user_id).setOnClickListener(this::onItemClicked);
        findViewById(R.id.item_use_progress).setOnClickListener(this::onItemClicked);
        findViewById(R.id.item_device).setOnClickListener(this::onItemClicked);
    }

    private void onItemClicked(View v){
        // An id outside the four handled ones leaves type null, and the method returns without
        // opening anything.
        long id = v.getId();
        PrivacyType type = null;
        if (id == R.id.item_user_profile) {
            type = PrivacyType.userProfile;
        } else if (id == R.id.item_user_id) {
            type = PrivacyType.userId;
        } else if (id == R.id.item_use_progress) {
            type = PrivacyType.useProgress;
        } else if (id == R.id.item_device) {
            type = PrivacyType.device;
        }
        if(type == null) {
            return;
        }
        PrivacyDetailActivity.open(this, type);
    }

    private void bindLayoutView(){
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Up navigation only finishes, returning to whichever screen started this one.
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
