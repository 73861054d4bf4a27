/*
 * Writes strings to a file off the calling thread by queuing a task on an executor. A shared map
 * caches at most one writer per path through a soft reference. Each task creates missing parent
 * directories, opens the file in append or overwrite mode, writes, closes, then reports success or
 * failure to every registered listener. The listener list is guarded by the writer's monitor and
 * copied before callbacks run. Writes are dropped without notice when storage is reported low.
 */
package com.selrator.coreEngine.support;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AsyncFileWriter {

    private final String filePath;
    private ExecutorService executor;
    private List<WriteListener> listeners = null;

    private AsyncFileWriter(String filePath, ExecutorService executor) {
        this.filePath = filePath;
        this.executor = executor;
    }

    public static AsyncFileWriter forPath(String path) {
        return getWriter(path, ExecutorRegistry.getFileExecutor());
    }

    /**
     * Keyed by path. Soft references let an idle writer be collected, after which the next lookup
     * builds a fresh writer that has no listeners.
     */
    public static Map<String, SoftReference<AsyncFileWriter>> instances = new HashMap<>();

    /**
     * Reuses the cached writer for path if it is still reachable and rebinds it to the executor
     * passed now, so the latest caller's executor is used for all later writes. Otherwise it
     * builds and caches a new writer.
     */
    public static AsyncFileWriter getWriter(String path, ExecutorService executor) {
        SoftReference<AsyncFileWriter> ref = instances.get(path);
        AsyncFileWriter instance = null;
        if (ref != null) {
            instance = ref.get();
        }
        if(instance == null) {
            instance = new AsyncFileWriter(path, executor);
            instances.put(path, new SoftReference<>(instance));
        } else {
            instance.executor = executor;
        }
        return instance;
    }

    public synchronized void addListener(WriteListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public synchronized void writeAsync(String content, boolean append) {
        // When storage is low, the content is discarded and no listener is called.
        if (!EngineUtils.isStorageLow()) {
            executor.execute(new WriteTask(content, append));
        }
    }

    public synchronized void removeListener(WriteListener listener) {
        if(listeners != null && listeners.size() > 0) {
            listeners.remove(listener);
        }
    }

    private class WriteTask implements Runnable {

        private String content;
        private boolean append;

        WriteTask(String content, boolean append) {
            this.content = content;
            this.append = append;
        }

        @Override
        public void run() {
            try {
                // An empty path or empty content writes nothing, yet listeners are still told the
                // write succeeded.
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(content)) {
                    File file = new File(filePath);
                    // Parent directories are created first because FileWriter does not create
                    // them.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // With append true the content is added at the end of the file; with false the
                    // file is truncated first.
                    FileWriter fileWriter = new FileWriter(file, append);
                    BufferedWriter writer = new BufferedWriter(fileWriter);
                    try {
                        writer.write(content);
                    } finally {
                        writer.close();
                        fileWriter.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyListeners(false);
                return;
            }
            notifyListeners(true);
        }

        private void notifyListeners(boolean successful) {
            List<WriteListener> snapshot;
            // The list is copied under the writer's lock and the callbacks run outside it, so a
            // listener that adds or removes listeners does not change the list being iterated.
            synchronized (AsyncFileWriter.this) {
                if(listeners == null || listeners.size() == 0) {
                    return;
                }
                snapshot = new ArrayList<>(listeners);
            }
            {
                for (WriteListener l  : snapshot) {
                    if(l != null) {
                        l.onWriteComplete(successful);
                    }
                }
            }
        }
    }

    public interface WriteListener {
        void onWriteComplete(boolean successful);
    }
}
