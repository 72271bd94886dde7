/*
 * Fetches the metadata of one feed and turns the JSON reply into a MediaList for the listener.
 * requestMetadata builds the path, sends it through the transport and parses the reply in the
 * callback. Parsing yields a main content item with its image or video URLs and texture offsets,
 * then one MediaItem per entry of the elements array, each with an optional action. Parsing runs
 * only while the StatusResult is ok, checked first for the transport result and then for the
 * reply's own error field, and any exception turns the result into ErrorCode.UNKNOWN. The listener
 * is called once per response in every case.
 */
package com.brarefen.api.request;

import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.JsonCallback;
import com.brarefen.a.callbacks.RequestSender;
import com.brarefen.a.util.Logger;
import com.brarefen.media.MediaAction;
import com.brarefen.media.MediaItem;
import com.brarefen.media.MediaList;
import com.brarefen.media.StatusResult;
import com.brarefen.texture.TextureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * inner impl for specified REST-interface methodcall;
 *
 * */

final class MetadataRequest extends BaseRequest {

	/* paths */
    private final String feedsPath = "/v3.0/feeds";
    private final String mePath = "/me";
    private final String commentsPath = "/comments";
    private final String interactPath = "/interact";
    private final String metadataPath = "/metadata";
    private final String sharePath = "/v3.0/share";

    
    MetadataRequest(String clientId, String licenseKey, String accessCode, ApiCallback listener, RequestSender transport) {
        super(clientId, licenseKey, accessCode, listener, transport);
    }

    final void requestMetadata(final String feedId, String lat, String longt) {
        // Example: feedId "abc" gives "/v3.0/feeds/abc/metadata".
        String requestPath = feedsPath + "/" + feedId + metadataPath;
        // Both coordinates must be non-null and non-empty, or neither is appended; lat "1.5" and
        // longt "2.5" give "/v3.0/feeds/abc/metadata/1.5/2.5".
        if (lat != null && longt != null && lat.length() != 0 && longt.length() != 0) {
            requestPath = requestPath + "/" + lat + "/" + longt;
        }

        // The headers carry the license key and access code set up in BaseRequest, and params is
        // the empty map from the constructor.
        transport.request(7, clientId, requestPath, headers, params, RequestSender.typeFirst, new JsonCallback() {

            @Override
            public final void onResponse(int requestType, final StatusResult statusResult, JSONObject jsonObject) {
                
                // A failed transport status skips parsing and is forwarded to the listener
                // unchanged.
                if (statusResult.isOk()) { 
                
                    try {
                        // The status is overwritten by the reply's error field, "0" when the field
                        // is absent, so the check below tests the reply's own error rather than
                        // the transport code.
                        statusResult.setCode(getStringOrDefault(jsonObject, "error", "0"));
                        statusResult.setMessage(getString(jsonObject, "message"));

                        if (statusResult.isOk()) {

                            // getJsonObject returns an empty object when data is missing, so the
                            // fields below fall back to their defaults instead of throwing.
                            JSONObject dataObject = getJsonObject(jsonObject, "data");

                            String title = getString(dataObject, "title");
                            String id = getString(dataObject, "_id");

                            JSONObject mainContentObject = getJsonObject(dataObject, "mainContent");


                            MediaItem mainContentItem = new MediaItem();

                            // A non-numeric maxImgVersion throws NumberFormatException, which the
                            // outer catch reports as UNKNOWN; a missing one gives 0, which adds no
                            // image URLs below.
                            int versionsCount = Integer.parseInt(getStringOrDefault(mainContentObject, "maxImgVersion", "0"));
                            mainContentItem.setVersionsCount(versionsCount);

                            // Float.parseFloat accepts the trailing f, so a missing ratio parses
                            // as 1.0.
                            float ratio = Float.parseFloat(getStringOrDefault(mainContentObject, "mainContentRatio", "1.0f"));
                            mainContentItem.setRatio(ratio);

                            mainContentItem.setAwsKey(getString(mainContentObject, "serverID"));
                            mainContentItem.setURL(getString(mainContentObject, "url"));
                            mainContentItem.setMediaType(getString(mainContentObject, "mediaType"));
                            
                            HashMap<String, String> mainContentUrls = new HashMap<>();
                            
                            // Images get one URL per available version, videos get only the XH
                            // URL, and any other type leaves the map empty.
                            if (mainContentItem.getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
                            
                            	JSONObject mainContentURLsObject = getJsonObject(mainContentObject, "urls");
                            	
                            	// The cases fall through, so a count stores its own size and every
                            	// smaller one: 3 stores H, M and L, 4 stores all four, and 0 or
                            	// anything above 4 stores none.
                            	switch (mainContentItem.getVersionsCount()) {
                            	
                            	case 4 : mainContentUrls.put("XH", getString(mainContentURLsObject, "XH"));
                            	case 3 : mainContentUrls.put("H", getString(mainContentURLsObject, "H"));
                            	case 2 : mainContentUrls.put("M", getString(mainContentURLsObject, "M"));
                            	case 1 : mainContentUrls.put("L", getString(mainContentURLsObject, "L"));
                            	}
                            
                            } else if (mainContentItem.getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
                            	
                            	JSONObject mainContentURLsObject = getJsonObject(mainContentObject, "urls");
                            	mainContentUrls.put("XH", getString(mainContentURLsObject, "XH"));
                            	
                            }
                            
                            mainContentItem.setMediaVersions(mainContentUrls);
                            
                            // The offsets start hidden and carry the item's media type; x, y and z
                            // default to 0.0, as do width and height, which become the scale.
                            TextureData mainContentOffsets = new TextureData();
                            mainContentOffsets.setVisible(false);
                            mainContentOffsets.setMediaType(mainContentItem.getMediaType());

                            float x = Float.parseFloat(getStringOrDefault(mainContentObject, "x", "0.0"));
                            mainContentOffsets.setOffsetX(x);
                            float y = Float.parseFloat(getStringOrDefault(mainContentObject, "y", "0.0"));
                            mainContentOffsets.setOffsetY(y);
                            float z = Float.parseFloat(getStringOrDefault(mainContentObject, "z", "0.0"));
                            mainContentOffsets.setOffsetZ(z);

                            float scaleX = Float.parseFloat(getStringOrDefault(mainContentObject, "width", "0.0"));
                            mainContentOffsets.setScaleX(scaleX);
                            float scaleY = Float.parseFloat(getStringOrDefault(mainContentObject, "height", "0.0"));
                            mainContentOffsets.setScaleY(scaleY);

                            mainContentItem.setTextureData(mainContentOffsets);


                            // A missing elements array gives an empty JSONArray, so the loop is
                            // skipped and items stays null.
                            JSONArray subMediaItemsArray = getJsonArray(dataObject, "elements");

                            JSONObject subMediaItemObject;
                            MediaItem subMediaItem;
                            int subElementsCount = subMediaItemsArray.length();

                            // Created on the first element only, so a reply with no elements hands
                            // null, not an empty list, to setMediaItems.
                            List<MediaItem> items = null;

                            for (int i = 0; i < subElementsCount; i++) {

                                // An element that is not a JSON object throws ClassCastException,
                                // which the outer catch turns into UNKNOWN for the whole reply.
                                subMediaItemObject = (JSONObject) subMediaItemsArray.get(i);
                                subMediaItem = new MediaItem();

                                subMediaItem.setId(getString(subMediaItemObject, "_id"));

                                subMediaItem.setMediaType(getString(subMediaItemObject, "mediaType"));
                                // The second call replaces the parsed type, so every element
                                // carries the image type from here on.
                                subMediaItem.setMediaType(MediaItem.MEDIATYPE_Image);

                                // Unlike the main content, a missing maxImgVersion defaults to 1
                                // here, so such an element still stores its L URL.
                                int elementVersionsCount = Integer.parseInt(getStringOrDefault(subMediaItemObject, "maxImgVersion", "1"));
                                subMediaItem.setVersionsCount(elementVersionsCount);

                                subMediaItem.setAwsKey(getString(subMediaItemObject, "serverID"));

                                HashMap<String, String> subItemVersions = new HashMap<>();
                                
                                // Because of the type set above, this branch runs for every
                                // element, and the switch falls through as it does for the main
                                // content.
                                if (subMediaItem.getMediaType().equals(MediaItem.MEDIATYPE_Image)) {
                                
                                	JSONObject subItemURLsObject = getJsonObject(subMediaItemObject, "urls");
                                	
                                	switch (subMediaItem.getVersionsCount()) {
                                	
                                	case 4 : subItemVersions.put("XH", getString(subItemURLsObject, "XH"));
                                	case 3 : subItemVersions.put("H", getString(subItemURLsObject, "H"));
                                	case 2 : subItemVersions.put("M", getString(subItemURLsObject, "M"));
                                	case 1 : subItemVersions.put("L", getString(subItemURLsObject, "L"));
                                	}
                                
                                }
                                
                                subMediaItem.setMediaVersions(subItemVersions);
                                
                                TextureData subMediaItemOffsets = new TextureData();
                                subMediaItemOffsets.setMediaType(subMediaItem.getMediaType());
                                subMediaItemOffsets.setVisible(false);

                                float subItemX = Float.parseFloat(getStringOrDefault(subMediaItemObject, "x", "0.0"));
                                subMediaItemOffsets.setOffsetX(subItemX);
                                float subItemY = Float.parseFloat(getStringOrDefault(subMediaItemObject, "y", "0.0"));
                                subMediaItemOffsets.setOffsetY(subItemY);
                                float subItemZ = Float.parseFloat(getStringOrDefault(subMediaItemObject, "z", "0.0"));
                                subMediaItemOffsets.setOffsetZ(subItemZ);

                                float subItemScaleX = Float.parseFloat(getStringOrDefault(subMediaItemObject, "width", "0.0"));
                                subMediaItemOffsets.setScaleX(subItemScaleX);
                                float subItemScaleY = Float.parseFloat(getStringOrDefault(subMediaItemObject, "height", "0.0"));
                                subMediaItemOffsets.setScaleY(subItemScaleY);

                                subMediaItem.setTextureData(subMediaItemOffsets);

                                // The action is optional: a missing or non-object action throws
                                // into the empty catch and leaves the item without one, while the
                                // rest of the element is kept.
                                try {
                                    JSONObject actionObject = (JSONObject) subMediaItemObject.get("action");
                                    MediaAction action = new MediaAction();

                                    action.setActionType(getString(actionObject, "actionType"));
                                    action.setValue(getString(actionObject, "data1"));
                                    action.setMessage(getString(actionObject, "data2"));
                                    // The label is read from the element itself, not from the
                                    // action object.
                                    action.setLabel(getStringOrDefault(subMediaItemObject, "label", ""));

                                    subMediaItem.setAction(action);

                                } catch (Exception ignored) {
                                }

                                if (items == null) {
                                    items = new ArrayList<>();
                                }

                                items.add(subMediaItem);
                            }

                            // Title and id come from data and are empty strings when absent.
                            final MediaList<MediaItem> list = new MediaList<>();
                            list.setMain(mainContentItem);

                            list.setMediaItems(items);
                            list.setCampaignName(title);
                            list.setCampaignId(id);

                            statusResult.setData(list);
                        }

                    } catch (Exception e) {

                        // setData is the last step of the try, so a failure leaves no partial
                        // MediaList on the result.
                        Logger.logError(e);
                        statusResult.setCode(ErrorCode.UNKNOWN.getCode());
                        statusResult.setMessage(ErrorCode.UNKNOWN.getMessage());
                    }

                }	

                // Runs for every response, ok or not, passing the same StatusResult with null as
                // the third argument.
                listener.onRequestCompleted(requestType, statusResult, null);

            }

        });
    }

    
    
}
