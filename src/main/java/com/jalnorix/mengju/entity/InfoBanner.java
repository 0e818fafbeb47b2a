/*
 * Adds a list of banners to BaseResponse's code, msg and ret. Each banner has an id, cover, type,
 * url and aid.
 */
package com.jalnorix.mengju.entity;

import java.util.List;

public class InfoBanner extends BaseResponse {
	public List<BannerEntity> data;

	public class BannerEntity {
		public int id;
		public String coverImage;
		public String type;
		public String url;
		public int aid;
	}
}
