package com.miritec.android.shared;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs requests in turn and keeps only the latest waiting one: a
 * request submitted while another is waiting replaces it.
 */
public class LatestsRequestExecutorService {

    private static ExecutorService instance;

    public static synchronized ExecutorService getInstance() {
        if (instance == null) {
            instance = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(1), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return instance;
    }
}
