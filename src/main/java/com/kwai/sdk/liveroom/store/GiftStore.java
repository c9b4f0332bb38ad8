/*
 * Holds a single, eagerly created cache of the two gift lists fetched by ServerApi, plus an id
 * index over both lists. The save methods keep a response only when it holds a non-empty list, so
 * an empty or failed fetch leaves the previous list in place. The has methods then also require
 * that the kept response has code 1.
 */
package com.kwai.sdk.liveroom.store;

import com.kwai.opensdk.livecommon.http.HttpResponse;
import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.model.Gift;

import java.util.HashMap;
import java.util.List;

public class GiftStore {

    private static GiftStore store = new GiftStore();

    private HttpResponse<List<Gift>> mGiftsPanel;

    private HttpResponse<List<Gift>> mGiftDisplay;

    /**
     * Filled from both lists and never cleared, so when an id appears in both lists, the list
     * saved last wins.
     */
    private HashMap<Integer, Gift> mGiftMap = new HashMap<>(); // <ID,Gift>

    private GiftStore() {

    }

    public static GiftStore getInstance() {
        return store;
    }

    public boolean hasGiftPanel() {
        return isGiftReady(mGiftsPanel);
    }

    public HttpResponse<List<Gift>> getGiftPanel() {
        return mGiftsPanel;
    }

    public void saveGiftsPanel(HttpResponse<List<Gift>> response) {
        // response must be non-null, and a null or empty data list is ignored.
        if (response.getData() != null && response.getData().size() > 0) {
            mGiftsPanel = response;
            StringBuilder temp = new StringBuilder();
            temp.append("giftid=[");
            int needPromoteCount = 0;
            for (Gift gift : mGiftsPanel.getData()) {
                temp.append(gift.getId()).append(" ");
                mGiftMap.put(gift.getId(), gift);

                if (needPromoteCount < 6 && gift.getPicUrl() != null && gift.getPicUrl().size() > 0) {
                    needPromoteCount++;
                }
            }
            Log.i("live-gift", temp.toString());

        }
    }

    public boolean hasGiftsDisplay() {
        return isGiftReady(mGiftDisplay);
    }

    public HttpResponse<List<Gift>> getGiftsDisplay() {
        return mGiftDisplay;
    }

    public void saveGiftsDisplay(HttpResponse<List<Gift>> response) {
        if (response.getData() != null && response.getData().size() > 0) {
            mGiftDisplay = response;
            StringBuilder temp = new StringBuilder();
            temp.append("giftid=[");
            for (Gift gift : mGiftDisplay.getData()) {
                temp.append(gift.getId()).append(" ");
                mGiftMap.put(gift.getId(), gift);
            }
            Log.i("live-gift", temp.toString());
        }
    }

    public boolean isGiftReady(HttpResponse<List<Gift>> httpResponse) {
        // The code is compared as the string "1", matching how ServerApi stores the server's
        // result.
        return httpResponse != null && httpResponse.getCode().equals(String.valueOf(1))
                && httpResponse.getData() != null && httpResponse.getData().size() > 0;
    }

    public Gift getGiftById(int id) {
        // Returns null for an id found in neither saved list.
        return mGiftMap.get(id);
    }

}
