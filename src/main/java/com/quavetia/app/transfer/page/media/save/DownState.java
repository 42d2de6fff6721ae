/*
 * Tracks a batch of tasks: every task in input order, the finished ones, and a failed subset of
 * those. It also adds up downloaded bytes and works out a speed sample at most about once per
 * second. Failed tasks also count as finished, so hasComplete is true once every task has either
 * succeeded or failed.
 */
package com.quavetia.app.transfer.page.media.save;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DownState<T> {

    /**
     * LinkedHashSet keeps the input order and drops duplicates, so countTotal counts distinct
     * tasks.
     */
    public final LinkedHashSet<T> allTask = new LinkedHashSet<>();
    public final Set<T> completeTask = new HashSet<>();

    public final Set<T> taskFail = new HashSet<>();

    public long downByteSize = 0;

    public long recordSize = 0;
    public long recordTime = -1;
    public float recordSpeed = 0;

    public final long totalByteSize;

    public DownState(Collection<T> imageList, long totalByteSize) {
        this.allTask.addAll(imageList);
        this.totalByteSize = totalByteSize;
    }

    public boolean isRunning() {
        return !hasComplete();
    }

    /**
     * 判断任务是否落下了帷幕
     */
    public boolean hasComplete() {
        return completeTask.size() == allTask.size();
    }

    public DownState<T> success(T task) {
        completeTask.add(task);
        return this;
    }

    public DownState<T> fail(T task) {
        completeTask.add(task);
        taskFail.add(task);
        return this;
    }

    /**
     * Marks every unfinished task as failed and then every task as finished. Tasks that already
     * succeeded keep counting as successes.
     */
    public DownState<T> fail() {
        for (T t : allTask) {
            if (completeTask.contains(t)) {
                continue;
            }
            taskFail.add(t);
        }
        completeTask.addAll(allTask);
        return this;
    }

    public int countSuccess() {
        // For example, 5 finished with 2 failed gives 3.
        return completeTask.size() - taskFail.size();
    }

    public int countFail() {
        return taskFail.size();
    }

    /**
     * The first call only sets the baseline. Later calls take a new sample once more than 1000 ms
     * have passed, and only those calls return true. For example, 200000 bytes over 1250 ms gives
     * 160 bytes per millisecond.
     */
    public boolean downByte(long byteSize) {
        downByteSize += byteSize;
        long curTime = System.currentTimeMillis();
        long mspTime = curTime - recordTime;
        if (recordTime == -1) {
            recordSize = downByteSize;
            recordTime = curTime;
        } else if (mspTime > 1000) {
            // 字节 / 毫秒，约等于 KB/s
            recordSpeed = (downByteSize - recordSize)*1F/mspTime;
            recordSize = downByteSize;
            recordTime = curTime;
            return true;
        }
        return false;
    }

    public String getSpeed() {
        if (recordTime == -1) {
            // Returned before any baseline exists. After that, a speed of 160 shows as "160.0
            // KB/s", and 2500 goes over 1000 and shows as "2.5 MB/s".
            return "0 KB/S";
        }
        if (recordSpeed > 1000) {
            return String.format(Locale.CHINA, "%.1f MB/s", recordSpeed/1000F);
        }
        return String.format(Locale.CHINA, "%.1f KB/s", recordSpeed);
    }

    public long getDownByte() {
        return downByteSize;
    }

    public int countTotal() {
        return allTask.size();
    }

    public List<T> totalData() {
        return new ArrayList<>(allTask);
    }

}
