/*
 * Gets one-shot location fixes from the AMap SDK. getInstance lazily creates one shared instance
 * and its option: address needed, mock locations off, single high-accuracy fix. Each getLocation
 * call stores the listener in a shared field and starts a new AMapLocationClient. That client's
 * callback reports success or failure to whatever listener is stored when it fires, then destroys
 * the client.
 */
package cn.ralvino.taichi.util;

import cn.ralvino.taichi.App;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

public class LocationUtils {

	public interface OnLocationChangedListener {
		void onLocationSuccess(AMapLocation aMapLocation);

		void onLocationFail(int errorCode, String errorInfo);
	}

	private static LocationUtils mLocationUtils;
	private AMapLocationClientOption mLocationOption;
	private OnLocationChangedListener mListener;

	private LocationUtils() {
	}

	public static LocationUtils getInstance() {
		if (mLocationUtils == null) {
			mLocationUtils = new LocationUtils();
			mLocationUtils.initOption();
		}
		return mLocationUtils;
	}

	public void getLocation(OnLocationChangedListener listener) {
		// Replaces the listener for any request still running, because the callback reads this
		// field only when it fires.
		mListener = listener;
		init();
	}

	/**
	 * 获取一次定位
	 */
	private void initOption() {
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setNeedAddress(true)
				.setMockEnable(false)
				.setOnceLocation(true)
				.setInterval(6000L)
				.setOnceLocationLatest(true) //设置是否等待设备wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

	}

	/**
	 * 定位开始
	 */
	private void init() {
		AMapLocationClient client = new AMapLocationClient(App.getInstance());
		client.setLocationListener(location -> {
			// A null result reaches neither listener method and skips the client teardown below.
			if (location != null) {
				MyLog.w("定位：\n" + location.getAddress());
				if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
					mListener.onLocationSuccess(location);
					// The client is stopped after a successful fix, once the listener returns.
					client.stopLocation();
				} else {
					mListener.onLocationFail(location.getErrorCode(), location.getErrorInfo());
				}
				// 每次定位都新建客户端，用完即销毁
				client.onDestroy();
			}
		});
		client.setLocationOption(mLocationOption);
		client.startLocation();
	}

}
