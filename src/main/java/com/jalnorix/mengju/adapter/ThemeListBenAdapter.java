/*
 * Shows PhotosDataInfo items as rows with a cover and a title, where the cover's aspect ratio is
 * derived from the image URL. A ViewHolder filled by ButterKnife is kept in each row's tag.
 * Tapping the "down" label opens a code dialog built from the tips text and the getPanPw and
 * getPan values. Tapping anywhere else on the row opens a picture detail with the same data plus
 * the first image.
 */
package com.jalnorix.mengju.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.entity.PhotosDataInfo;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

public class ThemeListBenAdapter extends MyBaseAdapter {


    @Override
    protected View getRealView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder item;
        // A view without a holder tag is inflated again, and ButterKnife binds its fields.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_ben, null);
            item = new ViewHolder(convertView);
            convertView.setTag(item);

        } else {
            item = (ViewHolder) convertView.getTag();
        }

        final PhotosDataInfo info = (PhotosDataInfo) _data.get(position);
        item.tvTitle.setText("" + info.getTitle());

        // The first image is the cover, so getImages must hold at least one entry.
        String url = info.getImages()[0];

        // The ratio is set before loading so the view keeps its final size while the image is
        // still arriving.
        float aspectRatio = StringUtils.getThemeBenAspectRatio(url);
        item.imgCover.setAspectRatio(aspectRatio);

            // URLs that already contain imageMogr2 or imageView2 are loaded unchanged. Any other
            // URL first goes through cutBenPhoto with TYPE_LARGEPHOTO.
            if (url.contains("imageMogr2") || url.contains("imageView2")) {
                FrescoHelper.displayImageview(item.imgCover, url, false, 0f);

            } else {
                url = UiUtils.cutBenPhoto(UiUtils.CutPhotoType.TYPE_LARGEPHOTO, url);
                FrescoHelper.displayImageview(item.imgCover, url, false, 0f);

            }

        // tips is built once per bind and shared by both listeners.
        final String tips = getTips(info);
        item.tvDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UiUtils.showExamCode(parent.getContext(), tips, info.getPanPw(), info.getPan());

            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtils.showBenPictureDetail(parent.getContext(), info.getImages()[0], tips, info.getPanPw(),
                        info.getPan());

            }
        });

        return convertView;
    }

    /**
     * Returns getPanPw alone when cp is null or empty; otherwise it returns getPanPw, a newline,
     * then cp. For example, "ab12" with cp "note" gives "ab12\nnote".
     */
    private String getTips(PhotosDataInfo info) {
        String tips;
        if (info.getCp() == null || "".equals(info.getCp())) {
            tips = info.getPanPw();
        } else {
            tips = info.getPanPw() + "\n" + info.getCp();
        }
        return tips;
    }

   static class ViewHolder {
        @Bind(R.id.img_cover)
        SimpleDraweeView imgCover;
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_down)
        TextView tvDown;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
