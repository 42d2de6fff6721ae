/*
 * View model behind the file picker. It keeps a stack of directories with the root first and the
 * current one last, plus a cache of `FileListState` objects (listing plus scroll position) keyed
 * by directory. It also keeps an insertion-ordered set of selected files. Pushing reuses a cached
 * state, while popping discards the states of removed directories so they are listed again if
 * re-entered.
 */
package com.quavetia.app.transfer.page.file.select;

import android.os.Environment;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class VModelFileSelect extends ViewModel {

    public final MutableLiveData<List<File>> dirStack = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<FileListState> currentList = new MutableLiveData<>();
    /**
     * Holds an entry only for directories currently on the stack, because every pop removes the
     * popped directory's state.
     */
    public HashMap<File, FileListState> scrollCache = new HashMap<>();
    /**
     * LinkedHashSet keeps the order of selection, which `selected()` preserves in its copy.
     */
    public MutableLiveData<Set<File>> selected = new MutableLiveData<>(new LinkedHashSet<>());


    public void observeStack(LifecycleOwner owner, Observer<List<File>> listener) {
        dirStack.observe(owner, listener);
    }

    public void observeFileList(LifecycleOwner owner, Observer<FileListState> listener) {
        currentList.observe(owner, listener);
    }

    public boolean isSelected(File one) {
        Set<File> data = Objects.requireNonNull(selected.getValue());
        return data.contains(one);
    }

    /**
     * `remove` returns false when the file was absent, so one call both deselects and selects.
     * Observers are not notified.
     */
    public void toggleSelected(File one) {
        Set<File> data = Objects.requireNonNull(selected.getValue());
        if(!data.remove(one)) {
            data.add(one);
        }
    }

    public int selectCount() {
        Set<File> data = Objects.requireNonNull(selected.getValue());
        return data.size();
    }

    public List<File> selected() {
        Set<File> data = Objects.requireNonNull(selected.getValue());
        return new ArrayList<File>(data);
    }

    public void loadRoot() {
        File root = Environment.getExternalStorageDirectory();
        pushPath(root);
    }

    public int stackSize() {
        List<File> stack = Objects.requireNonNull(dirStack.getValue());
        return stack.size();
    }

    /**
     * Mutates the current state in place without notifying observers; the values are read back on
     * the next switch to this directory.
     */
    public void updateScrollState(int position, int offset) {
        FileListState state = currentList.getValue();
        if(state != null) {
            state.lastOffset = offset;
            state.lastPosition = position;
        }
    }

    /**
     * The same state object is both cached and published, so scroll updates on it survive until
     * this directory is popped.
     */
    public void pushPath(File one) {
        FileListState state = scrollCache.get(one);
        if(state == null) {
            state = new FileListState(one);
            scrollCache.put(one, state);
        }

        currentList.setValue(state);

        List<File> stack = Objects.requireNonNull(dirStack.getValue());
        stack.add(one);
        dirStack.setValue(stack);
    }


    // 回退到上一个目录
    // 返回false说明没有回退，由当前页面自行退出
    public boolean popPath() {
        List<File> current = dirStack.getValue();
        if(current.size() <= 1) {
            return false;
        }

        // The popped directory's cached state is dropped, so re-entering it lists its contents
        // again and starts at the top.
        File tail = current.remove(current.size() - 1);
        scrollCache.remove(tail);
        dirStack.setValue(current);

        File dirFile = current.get(current.size() - 1);
        FileListState state = scrollCache.get(dirFile);
        if(state == null) {
            state = new FileListState(dirFile);
            scrollCache.put(dirFile, state);
        }
        currentList.setValue(state);
        return true;
    }

    /**
     * Removes directories from the top until `until` is the top and returns true. If it is never
     * found, it stops at the root, shows the root and returns false.
     */
    public boolean popUntil(File until) {
        List<File> current = dirStack.getValue();
        Objects.requireNonNull(current);

        while (current.size() > 1) {
            File tail = current.get(current.size() -1);
            if(!tail.equals(until)) {
                current.remove(tail);
                scrollCache.remove(tail);
                continue;
            }

            dirStack.setValue(current);
            FileListState state = scrollCache.get(tail);
            if(state == null) {
                state = new FileListState(tail);
                scrollCache.put(tail, state);
            }
            currentList.setValue(state);
            return true;
        }

        dirStack.setValue(current);
        File dirFile = current.get(current.size() -1);
        FileListState state = scrollCache.get(dirFile);
        if(state == null) {
            state = new FileListState(dirFile);
            scrollCache.put(dirFile, state);
        }
        currentList.setValue(state);
        return false;
    }


    /**
     * A snapshot of one directory's listing, taken once at construction and not refreshed later.
     */
    public static class FileListState {
        public final List<File> files = new ArrayList<>();
        public int lastPosition = 0;
        public int lastOffset = 0;

        private FileListState(File curDir) {
            File[] children = curDir.listFiles();
            // An unreadable directory yields an empty listing.
            if(children == null) {
                return;
            }

            for (File one : children) {
                if(validFile(one)) {
                    files.add(one);
                }
            }

            // Directories sort before files, and each group is ordered by lower-cased name, so
            // "b", "A/" and "a.txt" become "A/", "a.txt", "b".
            Collections.sort(files, (f1, f2) -> {
                if(f1.isDirectory() && f2.isDirectory()) {
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                } else if(f1.isFile() && f2.isFile()) {
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                } else {
                    return (f1.isDirectory() ? -1 : 1);
                }
            });
        }
    }


    /**
     * Rejects null and hidden entries, meaning names starting with ".".
     */
    public static boolean validFile(File one) {
        if(one != null && !one.getName().toLowerCase().startsWith(".")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Counts the children that pass `validFile`, and gives 0 for non-directories and unreadable
     * directories.
     */
    public static int validChildCount(File one) {
        int count = 0;
        if(one.isDirectory()) {
            File[] files = one.listFiles();
            if(files != null) {
                for (File file : files) {
                    if(validFile(file)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
