/*
 * Everything one upload sends besides the files: the identities from the config, the device
 * description and the task id with its extra info.
 */
package com.kwai.logger.upload;

public class UploadRequestParams {
    public String mAppId;
    public String mUid;
    public String mFileFolder;
    public String mSid;
    public String mToken;
    public String mDid;
    public String mSys;
    public String mDeviceMod;
    public String mAppVersion;
    public String mTaskId;
    public String mExtraInfo;
}
