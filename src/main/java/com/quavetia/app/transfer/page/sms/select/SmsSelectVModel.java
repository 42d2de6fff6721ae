/*
 * Holds all loaded SMS, their split into four categories, and the selected message ids, both
 * overall and per category. loadData queries the SMS provider, posts the full list, places each
 * message with a body into outbox, verification-code, spam or other inbox, and posts the category
 * map. Selection changes update selectedIds and the matching category set together, then post a
 * tag string that the screen observes to redraw counts. saveToFile writes the selected messages to
 * a CSVPrinter, and saveResult carries the written Uri back to the screen.
 */
package com.quavetia.app.transfer.page.sms.select;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.bo.sms.SmsData;
import com.quavetia.app.transfer.page.sms.SmsCategory;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVPrinter;

public class SmsSelectVModel extends ViewModel {

    /**
     * Every queried message, including those with a null body, which no category receives;
     * totalCount and saveToFile read this list.
     */
    public final MutableLiveData<List<SmsData>> totalData = new MutableLiveData<>(new ArrayList<>());
    /**
     * Ids selected across all categories, kept in step with the per-category sets by the toggle
     * and bulk methods.
     */
    public final HashSet<Integer> selectedIds = new HashSet<>();
    /**
     * The initializer gives all four categories a set, so lookups for them never return null.
     */
    public final HashMap<SmsCategory, HashSet<Integer>> categorySelect = new HashMap<>();
    /**
     * Carries only a tag naming the change; observers use the event itself, not the text.
     */
    public final MutableLiveData<String> selectNotify = new MutableLiveData<>(null);
    public final MutableLiveData<HashMap<SmsCategory, List<SmsData>>> categoryDataList = new MutableLiveData<>(new HashMap<>());
    public final MutableLiveData<Uri> saveResult = new MutableLiveData<>(null);
    /**
     * Static and shared by every instance; the first instance's initializer fills it.
     */
    public static final List<Pattern> rubbishRules = new ArrayList<>();
    public String saveName;

    {
        categorySelect.put(SmsCategory.outbox, new HashSet<>());
        categorySelect.put(SmsCategory.inboxOther, new HashSet<>());
        categorySelect.put(SmsCategory.inboxRubbish, new HashSet<>());
        categorySelect.put(SmsCategory.inboxValidate, new HashSet<>());
        // the rule list is shared, fill it only once
        if (rubbishRules.isEmpty()) {
            // Each pattern is tried with find, so it can match anywhere in a body; several pair a
            // keyword with a later link word such as http or com, in either order.
            rubbishRules.add(Pattern.compile("(网上招人|复工招人|帮姐).*([加求][群裙]|[扣叩]{2})"));
            rubbishRules.add(Pattern.compile("(帮我买彩|代玩彩票)"));
            rubbishRules.add(Pattern.compile("加.*[微威][信x].*带你[挣赚]"));
            rubbishRules.add(Pattern.compile("尊敬的(顾客|贵宾).*加.*[微威][信x].*"));
            rubbishRules.add(Pattern.compile("([\u833a\u6c96]|[\u6355\u900b\u57d4][\u6e14\u9c7c]|\u6fb3\u95e8\u5a01\u5c3c\u65af\u4eba|[\u67d2\u68cb\u65d7\u9f50][\u724c\u7b84\u6d3e]|[\u725b\u599e]{2}|[\u576a\u82f9\u5e73][\u67b1\u53f0]|\u8fd4\u6c34|\u4e50\u5f69|[\u56b8\u9ede\u6233]).*(http|com|cn|cc|net).*"));
            rubbishRules.add(Pattern.compile("(http|com|cn|cc|net).*([\u833a\u6c96]|[\u6355\u900b\u57d4][\u6e14\u9c7c]|\u6fb3\u95e8\u5a01\u5c3c\u65af\u4eba|[\u67d2\u68cb\u65d7\u9f50][\u724c\u7b84\u6d3e]|[\u725b\u599e]{2}|\u576a\u67b1|\u8fd4\u6c34|\u4e50\u5f69|[\u56b8\u9ede\u6233]).*"));
            rubbishRules.add(Pattern.compile("[注筑蛀拄柱驻][册測测策侧冊].*(http|com|cn|cc|net).*"));
            rubbishRules.add(Pattern.compile("(开元|乐游|太阳城|银河|永利|凤凰).*(http|com|cn|cc|net).*"));
            rubbishRules.add(Pattern.compile("(http|com|cn|cc|net).*(开元|乐游|太阳城|银河|永利|凤凰).*"));
            rubbishRules.add(Pattern.compile("(沪深要闻|操盘).*(http|com|cn|cc|net).*"));
            rubbishRules.add(Pattern.compile("(满足花).*(http|com|cn|cc|net).*"));
        }
    }

    public void setSaveResult(Uri uri) {
        // postValue allows calls from any thread; observers receive the value on the main thread,
        // and quick successive posts may deliver only the last.
        saveResult.postValue(uri);
    }

    public boolean isSelected(SmsData data) {
        return selectedIds.contains(data.getId());
    }

    /**
     * Flips the id in both the overall set and the category's set; for example, unselected id 42
     * is added to both, raising the overall count by one.
     */
    public void toggleSelected(SmsCategory category, SmsData data) {
        int id = data.getId();
        boolean selected = isSelected(data);
        // requireNonNull throws if the category has no set in the map.
        HashSet<Integer> set = categorySelect.get(category); Objects.requireNonNull(set);
        if (selected) {
            selectedIds.remove(id);
            set.remove(id);
        } else {
            selectedIds.add(id);
            set.add(id);
        }
        selectNotify.postValue("toggleSelected");
    }

    public void cancelAll(SmsCategory category) {
        // Replaces only this category's set and removes only its messages' ids from the overall
        // set, so selections in other tabs stay.
        List<SmsData> list = getSmsDataList(category);
        categorySelect.put(category, new HashSet<>());
        for (int i = 0; i < list.size(); i++) {
            selectedIds.remove(list.get(i).getId());
        }
        selectNotify.postValue("cancelAll");
    }

    /**
     * Replaces the category's set with every id in its list; addAll merges them into the overall
     * set, and ids already present are not counted twice.
     */
    public void selectAll(SmsCategory category) {
        List<SmsData> list = getSmsDataList(category);
        HashSet<Integer> select = new HashSet<>();
        for (SmsData smsData : list) {
            select.add(smsData.getId());
        }
        categorySelect.put(category, select);
        selectedIds.addAll(select);
        selectNotify.postValue("selectAll");
    }

    public int getSelectedCount(SmsCategory category) {
        // A null category means the overall count.
        if (category == null) return selectedIds.size();
        HashSet<Integer> set = categorySelect.get(category); Objects.requireNonNull(set);
        return set.size();
    }

    /**
     * Keeps the messages of totalData whose id is selected, sorts them by getPTime descending with
     * Long.compare, which cannot overflow as a subtraction could, then writes a header row and one
     * row per message; for example, times 300, 100 and 200 are written as 300, 200, 100.
     */
    public void saveToFile(CSVPrinter printer) throws IOException {
        List<SmsData> list = new ArrayList<>();
        List<SmsData> total = totalData.getValue();
        // With no data loaded, the file holds only the header row.
        if (total == null) total = new ArrayList<>();
        for (SmsData smsData : total) {
            if (selectedIds.contains(smsData.getId())) {
                list.add(smsData);
            }
        }
        // 按时间排倒序
        Collections.sort(list, (l, r) -> Long.compare(r.getPTime(), l.getPTime()));
        SmsData.printTitle(printer);
        for (SmsData smsData : list) {
            smsData.print(printer);
        }
    }

    public int totalCount() {
        // Returns 0 before the first load, because the list starts empty.
        List<SmsData> list = totalData.getValue(); Objects.requireNonNull(list);
        return list.size();
    }

    public List<SmsData> getSmsDataList(SmsCategory category) {
        // Returns null for every category until the first load posts a filled map, because the
        // initial map is empty.
        HashMap<SmsCategory, List<SmsData>> map = categoryDataList.getValue(); Objects.requireNonNull(map);
        return map.get(category);
    }

    public void observeSelectChanged(LifecycleOwner o, Observer<String> observer) {
        selectNotify.observe(o, observer);
    }

    public void observeResult(LifecycleOwner o, Observer<Uri> observer) {
        saveResult.observe(o, observer);
    }

    public Single<String> startLoadData(ContentResolver resolver) {
        // Always ends in success: SQLiteException maps to a query-failed message and any other
        // exception to a load-failed message, so subscribers never receive onError from the query
        // itself.
        return Single.<String>create((emitter) -> {
            try {
                loadData(resolver);
                emitter.onSuccess("success");
            } catch (SQLiteException e) {
                emitter.onSuccess("查询短信失败");
            } catch (Exception e) {
                emitter.onSuccess("加载短信失败");
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs on the caller's thread, which is IO when started from startLoadData, hence postValue
     * throughout; DEFAULT_SORT_ORDER returns the newest messages first.
     */
    public final void loadData(ContentResolver resolver) {
        Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI,  SmsData.projection, null, null,
                Telephony.Sms.DEFAULT_SORT_ORDER);
        List<SmsData> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(SmsData.parse(cursor));
            }
            cursor.close();
        }
        // Posted before the category map, so the total and the tabs update from separate posts.
        totalData.postValue(list);
        List<SmsData> out = new ArrayList<>();
        List<SmsData> in = new ArrayList<>();
        List<SmsData> valid = new ArrayList<>();
        List<SmsData> rubbish = new ArrayList<>();
        for (SmsData smsData : list) {
            int type = smsData.getType();
            String body = smsData.getBody();
            // Null-body messages stay in totalData and count toward the total, but land in no
            // category and so cannot be selected from a tab.
            if (body == null) continue;
            // The inbox type is treated as received; any other type goes to the outbox category.
            if (type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                // This check comes before the spam rules, so an inbox message containing the
                // verification-code word lands in that tab even if a spam pattern also matches.
                if (body.contains("验证码")) {
                    valid.add(smsData);
                } else if (isRubbish(body)) {
                    rubbish.add(smsData);
                } else {
                    in.add(smsData);
                }
            } else {
                out.add(smsData);
            }
        }
        // A fresh map replaces the previous one on each load; the selection sets are not reset.
        HashMap<SmsCategory, List<SmsData>> map = new HashMap<>();
        map.put(SmsCategory.outbox, out);
        map.put(SmsCategory.inboxOther, in);
        map.put(SmsCategory.inboxRubbish, rubbish);
        map.put(SmsCategory.inboxValidate, valid);
        categoryDataList.postValue(map);
        // the overall "selected / total" is redrawn on select changes only: redraw it for the new total
        selectNotify.postValue("load");
    }

    /**
     * Observers receive the current map when they subscribe and again after each load.
     */
    public void observeDataLoad(LifecycleOwner o, Observer<HashMap<SmsCategory, List<SmsData>>> observer) {
        categoryDataList.observe(o, observer);
    }

    /**
     * Returns false for a null or empty body; otherwise it returns true on the first rule whose
     * pattern is found anywhere in the text, for example a body that contains 代玩彩票 amid other
     * words.
     */
    public static boolean isRubbish(String body) {
        if (TextUtils.isEmpty(body)) return false;
        for (Pattern pattern : rubbishRules) {
            if (pattern.matcher(body).find()) {
                return true;
            }
        }
        return false;
    }
}
