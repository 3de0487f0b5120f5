/*
 * Turns a native ad markup string into display data and reports the ad's impressions and clicks.
 * loadAd parses the "native" object of the JSON markup into an ad unit. extractAdData then copies
 * its assets, click link and tracker URLs into fields, and the load listener hears success only
 * when a title, an image, a click URL and at least one impression tracker are present. After that,
 * registerViews wires the host views: the first attach of a shown ad view fires onDisplay and the
 * impression trackers, and each click opens the link and fires the click trackers. Tracker
 * requests go through a shared Volley queue, and their responses and errors are ignored.
 */
package ad.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import logging.JsonHelper;

import com.adv.ortb.nativead.response.NativeAdUnit;
import com.adv.ortb.nativead.response.NativeAsset;
import com.adv.ortb.nativead.response.NativeAssetData;
import com.adv.ortb.nativead.response.NativeAssetImage;
import com.adv.ortb.nativead.response.NativeAssetTitle;
import com.adv.ortb.nativead.response.NativeEventTracker;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NativeAdController {
    private String adMarkup;
    private NativeAdUnit adUnit;
    private Context context;
    private NativeAdListener listener;
    private NativeAssetData descriptionAsset;
    private NativeAssetTitle titleAsset;
    private NativeAssetData sponsorAsset;
    private NativeAssetImage imageAsset;
    /**
     * Impression, JS and event tracker URLs; being a set, a URL listed in more than one of these
     * is sent only once.
     */
    private Set<String> trackingUrls = new HashSet<>();
    /**
     * Click trackers are kept as a list, so duplicates are each sent.
     */
    private List<String> clickTrackers = new ArrayList<>();
    private String clickUrl;
    private VolleySingleton requestQueue;
    /**
     * Cleared on the first reported display so that later attaches of the same view don't report
     * again.
     */
    private boolean canDisplay = true;

    private void parseAssets(List<NativeAsset> assets) {
        for (NativeAsset asset : assets) {
            // Only ids 100, 203, 402 and 412 are kept; any other asset is skipped, and a repeated
            // id overwrites the earlier value.
            switch (asset.getId()) {
                case 100:
                    titleAsset = asset.getTitle();
                    break;
                case 203:
                    imageAsset = asset.getImg();
                    break;
                case 402:
                    sponsorAsset = asset.getData();
                    break;
                case 412:
                    descriptionAsset = asset.getData();
                    break;
                default:
                    break;
            }
        }
    }

    private void sendTracker(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Do nothing
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Do nothing
            }
        }) {
            @Override
            public String getBizName() {
                return "";
            }
        };
        // With no queue the tracker is dropped silently.
        if (requestQueue != null) {
            requestQueue.addToRequestQueue(request);
        }
    }

    private void extractAdData() {
        if (adUnit.getAssets() != null) {
            parseAssets(adUnit.getAssets());
        }
        if (adUnit.getLink() != null) {
            // The click URL can still be null or empty here; hasRequiredAssets rejects that case.
            clickUrl = adUnit.getLink().getUrl();
            if (adUnit.getLink().getClicktrackers() != null) {
                clickTrackers.addAll(adUnit.getLink().getClicktrackers());
            }
        }
        if (adUnit.getImptrackers() != null) {
            trackingUrls.addAll(adUnit.getImptrackers());
        }
        if (adUnit.getJstracker() != null) {
            trackingUrls.add(adUnit.getJstracker());
        }
        List<NativeEventTracker> eventTrackers = adUnit.getEventtrackers();
        if (eventTrackers != null) {
            for (NativeEventTracker tracker : eventTrackers) {
                trackingUrls.add(tracker.getUrl());
            }
        }
    }

    private boolean hasRequiredAssets() {
        // Description and sponsor are optional, and their getters fall back to "".
        if (titleAsset == null || imageAsset == null) {
            return false;
        }
        if (TextUtils.isEmpty(clickUrl)) {
            return false;
        }
        // Example: with a title, an image and a link URL but no imptrackers, jstracker or
        // eventtrackers, the set is empty and the load fails.
        return trackingUrls.size() != 0;
    }

    private void openClickUrl() {
        if (TextUtils.isEmpty(clickUrl)) {
            return;
        }
        if (context == null) {
            return;
        }
        Uri uri = Uri.parse(clickUrl);
        try {
            // Trackers and onClick run only if startActivity returns normally; if it throws, the
            // click goes unreported.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            sendTrackersOfType(1);
            if (listener != null) {
                listener.onClick();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    public NativeAdController(String adMarkup, Context context) {
        this.adMarkup = adMarkup;
        this.context = context;
        requestQueue = VolleySingleton.getInstance(UserApp.curApp());
    }

    public void loadAd(NativeAdLoadListener loadListener) {
        if (TextUtils.isEmpty(adMarkup)) {
            loadListener.onAdFail();
            return;
        }
        try {
            // A missing "native" key, malformed JSON or a mapping error throws and ends in
            // onAdFail.
            adUnit = JsonHelper.fromJson(new JSONObject(adMarkup).getJSONObject("native").toString(), NativeAdUnit.class);
            dispatchLoadResult(loadListener);
        } catch (Exception ignored) {
            loadListener.onAdFail();
        }
    }

    private void dispatchLoadResult(NativeAdLoadListener loadListener) {
        if (adUnit != null) {
            extractAdData();
            if (hasRequiredAssets()) {
                loadListener.onAdLoad();
            } else {
                loadListener.onAdFail();
            }
        } else {
            loadListener.onAdFail();
        }
    }

    public void registerViews(List<View> clickableViews, final View adView) {
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View v) {
                // Nothing is reported and canDisplay stays true if no listener is set yet, so
                // setListener must be called before the view attaches.
                if (adView.isShown() && listener != null && canDisplay) {
                    canDisplay = false;
                    listener.onDisplay();
                    sendTrackersOfType(2);
                }
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {

            }
        });
        for (View v : clickableViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openClickUrl();
                }
            });
        }
    }

    // 1: 点击上报，2: 展示上报
    private void sendTrackersOfType(int type) {
        if (type == 1) {
            for (String url : clickTrackers) {
                sendTracker(url);
            }
        } else if (type == 2) {
            for (String url : trackingUrls) {
                sendTracker(url);
            }
        }
    }


    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Description and sponsor return "" when absent, but getTitle and getImageUrl rely on a load
     * that reached onAdLoad, which guarantees both assets.
     */
    public String getDescription() {
        return descriptionAsset != null ? descriptionAsset.getValue() : "";
    }

    public String getTitle() {
        return titleAsset.getText();
    }

    public String getSponsor() {
        return sponsorAsset != null ? sponsorAsset.getValue() : "";
    }

    public String getImageUrl() {
        return imageAsset.getUrl();
    }
}
