/*
 * Holds one update record from the server, with download URL, size, force-update flag, version,
 * package name, name and description, plus two values that are set only through setters. Callers
 * read it through getters named for their meaning rather than the raw field names.
 */
package com.weldarix.tymarket.db;

import com.weldarix.tymarket.util.ReflectUtil;

import java.io.Serializable;

public class UpdateModel implements Serializable{
	
	/**
	 * Field names match the keys used when the object is filled by reflection, so renaming them
	 * changes which values are filled.
	 */
	private String AppPath;		//程序下载地址
	private int AppSize;		//文件大小
	private int AppUpdate;		//是否为强制更新	1 or 0
	private int AppVersion;		//服务器版本号
	private String AppPackName;		//程序包名
	private String AppName;			//程序名字
	private String AppUpDes;		///程序更新描述
	
	/**
	 * These two fields carry the ReflectUtil.Sign marker, which sets them apart from the server
	 * fields above.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String checkUpdateTime;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private int locationDownLoadVersion;
    public UpdateModel(){
		
	}
	
	public String getRemoteAppName() {
		return AppName;
	}

	public String getRemoteAppPackName() {
		return AppPackName;
	}

	public String getRemoteAppUpDes() {
		return AppUpDes;
	}

	public String getCheckUpdateTime() {
		return checkUpdateTime;
	}
	
	public void setCheckUpdateTime(String checkUpdataTime) {
		this.checkUpdateTime = checkUpdataTime;
	}
	
	/**
	 * Only the value 1 means a forced update; 0 and any other number read as false.
	 */
	public boolean isForceUpdate() {
		return AppUpdate == 1;
	}
	
	public void setForceUpdate(boolean forceUpdate) {
		this.AppUpdate = forceUpdate ? 1 : 0;
	}
	
	public String getUpdateUrl() {
		return AppPath;
	}
	
	public void setUpdateUrl(String updataUrl) {
		this.AppPath = updataUrl;
	}
	
	public int getLocationDownLoadVersion() {
		return locationDownLoadVersion;
	}
	
	public void setLocationDownLoadVersion(int locationDownLoadVersion) {
		this.locationDownLoadVersion = locationDownLoadVersion;
	}
	
	public int getFileSize() {
		return AppSize;
	}
	
	public void setFileSize(int fileSize) {
		this.AppSize = fileSize;
	}
	
	public int getRemoteServerVersion() {
		return AppVersion;
	}
	
	public void setRemoteServerVersion(int remoteServerVersion) {
		this.AppVersion = remoteServerVersion;
	}
	
	@Override
	public String toString() {
		// AppPackName and AppName do not appear in this output.
		return "UpdateModel [AppPath=" + AppPath + ", AppSize=" + AppSize
				+ ", AppUpdate=" + AppUpdate + ", AppVersion=" + AppVersion
				+ ", AppUpDes" + AppUpDes  +", checkUpdateTime=" + checkUpdateTime
				+ ", locationDownLoadVersion=" + locationDownLoadVersion + "]";
	}
}
