/*
 * Uploads pictures to the Mengju API through the base connector's pool. Each method builds its URL
 * with formatApiUrlByMengju, then posts form fields plus files through WebRequest2 on a pool
 * thread. It logs the raw reply and parses it into an UploadImageResponse, which the callback
 * receives on the calling thread, or null when no body came back.
 */
package com.jalnorix.mengju.person;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.AsyncIncident;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.util.WebRequest2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadImageConnectior extends Chw_BaseConnector {

    //上传多张图片
    private final String API_UploadImages = "/user/applyPainting?";
    //上传一张图片
    private final String API_UploadImage = "user/uploadPicture?";

    public UploadImageConnectior(Context context) {
        super(context);
    }

    /**
     * Each path becomes one File, in array order; an empty array posts the fields with no files.
     */
    public void uploadImages(final String[] images, final String content,final String phone,final String atk, ConnectionCallback callback) {
        AsyncRequest(new AsyncIncident() {
            @Override
            public Object incident() {
                // The path already ends in "?", so formatting adds "&" before the dk key.
                String url = formatApiUrlByMengju(API_UploadImages);
                File[] files = new File[images.length];
                for (int i = 0; i < images.length; i++)
                    files[i] = new File(images[i]);

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("content", content);
                data.put("phone", phone);
                data.put("atk", atk);

                WebRequest2 wr = new WebRequest2();
                byte[] by = wr.SyncPost(url, data, files);

                if (by == null) return null;
                else {
                    // The body is decoded with the platform default charset only for printing and
                    // logging; parsing uses the raw bytes.
                    System.out.println("图片上传请求结果：" + new String(by));
                    UiUtils.log(tag, "图片上传请求结果：" + new String(by));
                    return FileUtils.ReadFromJsonData(by, UploadImageResponse.class);
                }
            }
        }, callback);
    }

    public void uploadImage(final String image, final String content,final String atk, ConnectionCallback callback) {
        AsyncRequest(new AsyncIncident() {
            @Override
            public Object incident() {
                String url = formatApiUrlByMengju(API_UploadImage);
                File files = new File(image);

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("content", content);
                // Unlike the multi-image upload, the token goes under the key "t", and no phone
                // field is sent.
                data.put("t", atk);

                WebRequest2 wr = new WebRequest2();
                byte[] by = wr.SyncPost(url, data, files);

                if (by == null) return null;
                else {
                    System.out.println("图片上传请求结果：" + new String(by));
                    UiUtils.log(tag, "图片上传请求结果：" + new String(by));
                    return FileUtils.ReadFromJsonData(by, UploadImageResponse.class);
                }
            }
        }, callback);
    }
}
