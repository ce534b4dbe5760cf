package com.cs.statistic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK, whose server can't be reached: it keeps the basic information
 * and every record it is given, so they can be read back, and sends nothing.
 */
public class StatisticsManager {
    private static String sProcessName;
    private static String sChannel;
    private static String sImei;
    private static String sProviderAuthority;
    private static StatisticsManager sInstance;

    private final List<String> mUploadedData = new ArrayList<>();

    private StatisticsManager() {
    }

    public static void initBasicInfo(String processName, String channel, String imei, String providerAuthority) {
        sProcessName = processName;
        sChannel = channel;
        sImei = imei;
        sProviderAuthority = providerAuthority;
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager();
        }
        return sInstance;
    }

    /**
     * The stand-in writes no log, so there is nothing to switch.
     */
    public void enableLog(boolean enable) {
    }

    /**
     * Queues one statistics record for upload; the stand-in only keeps it.
     */
    public synchronized void uploadStaticData(String data) {
        mUploadedData.add(data);
    }

    public synchronized List<String> getUploadedData() {
        return new ArrayList<>(mUploadedData);
    }

    public static String getProcessName() {
        return sProcessName;
    }

    public static String getChannel() {
        return sChannel;
    }

    public static String getImei() {
        return sImei;
    }

    public static String getProviderAuthority() {
        return sProviderAuthority;
    }
}
