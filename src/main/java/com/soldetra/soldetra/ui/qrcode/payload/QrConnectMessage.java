/*
 * Builds and reads the connect-type QR payload: a JSON object tagged with code 4 and a format
 * version. Each setter and getter switches on mVersion to decide whether its key is written or
 * read. IP, SSID, type, device type and device are handled for every version. The password is
 * skipped for versions 1 and 2, and the "u9uid" key for versions 1 to 3. Setters chain by
 * returning this and write through QrMessage.put. Getters read mJsonObject and fall back to null,
 * 0 or "-1" when a key is missing or has the wrong type.
 */
package com.soldetra.soldetra.ui.qrcode.payload;

import android.text.TextUtils;

import com.soldetra.soldetra.sharefiles.model.TransferId;

/**
 * 扫描连接wifi二维码
 */
public class QrConnectMessage extends QrMessage {

    /**
     * The superclass stores 4 under "_Uc_" and the version under "_Uv_" before any setter runs.
     */
    public QrConnectMessage(int version) {
        super(4, version);
    }

    public QrConnectMessage(QrMessage msg) {
        // Keeps the wrapped message's version, so the version switches below follow the payload's
        // own format.
        this(msg.mVersion);
        // Assigns the same JSONObject reference rather than a copy, so the code written by
        // this(...) is replaced by msg's data, and later puts also change msg.
        this.mJsonObject = msg.mJsonObject;
    }

    /**
     * Every version stores the IP under "i"; the listed cases only fall through to default.
     */
    public QrConnectMessage setIp(String ip) {
        switch (this.mVersion) {
            case 1:
            case 2:
            default:
                put("i", ip);
                break;
        }

        return this;
    }

    public QrConnectMessage setType(int type) {
        switch (this.mVersion) {
            default:
                put("t", type);
                break;
        }

        return this;
    }

    /**
     * 二维码中设备类型
     */
    public QrConnectMessage setDeviceType(int type) {
        switch (this.mVersion) {
            default:
                put("dt", type);
                break;
        }
        return this;
    }

    /**
     * The TransferId is stored as given; getDevice reads "did" back as a string and wraps it in a
     * new TransferId.
     */
    public QrConnectMessage setDevice(TransferId device) {
        switch (this.mVersion) {
            default:
                put("did", device);
                break;
        }
        return this;
    }

    /**
     * For versions 1 to 3 the value is dropped silently, and the chain still continues.
     */
    public QrConnectMessage setUserId(String userHandler) {
        switch (this.mVersion) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                put("u9uid", userHandler);
                break;
        }
        return this;
    }

    /**
     * Any version other than 1 or 2 writes "p", including 0 or negative versions.
     */
    public QrConnectMessage setPassword(String password) {
        switch (this.mVersion) {
            case 1:
            case 2:
                break;
            default:
                put("p", password);
                break;
        }
        return this;
    }

    /**
     * No setter in this class writes "s", so it comes from a parsed payload or a direct put; a
     * missing key gives null.
     */
    public String getSsid() {
        try {
            switch (this.mVersion) {
                case 1:
                case 2:
                case 3:
                default:
                    return mJsonObject.getString("s");
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getIp() {
        try {
            switch (this.mVersion) {
                case 1:
                case 2:
                default:
                    return mJsonObject.getString("i");
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Versions 1 and 2 return null without reading the JSON.
     */
    public String getPassword() {
        try {
            switch (this.mVersion) {
                case 1:
                case 2:
                    return null;
                default:
                    return mJsonObject.getString("p");
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing or non-integer "t" returns 0, which cannot be told apart from a stored type 0.
     */
    public int getType() {
        try {
            switch (this.mVersion) {
                case 1:
                case 2:
                case 3:
                default:
                    return mJsonObject.getInt("t");
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public TransferId getDevice() {
        try {
            switch (this.mVersion) {
                case 1:
                case 2:
                    return null;
                default:
                    return new TransferId(mJsonObject.getString("did"));
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "-1" is the sentinel both for versions 1 to 3 and for a missing key.
     */
    public String getUserId() {
        try {
            switch (this.mVersion) {
                case 1:
                case 2:
                case 3:
                    return "-1";
                default:
                    return mJsonObject.getString("u9uid");
            }
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * 获取设备类型
     */
    public int getDeviceType() {
        // Version 1 with the desktop SSID gives 0 at once; otherwise case 1 falls through to
        // parseDeviceType like every other version.
        switch (this.mVersion) {
            //当扫描登陆桌面客户端二维码时，直接解析为桌面客户端
            case 1:
                if (isDesktopClient()) {
                    return 0;
                }
            default:
                return parseDeviceType();
        }
    }

    /**
     * Missing, non-integer or out-of-range values all map to -1; for example "dt":2 gives 2, and
     * "dt":7 gives -1.
     */
    private int parseDeviceType() {
        int type;
        try {
            type = mJsonObject.getInt("dt");
        } catch (Exception e) {
            return -1;
        }
        //只接受已知的设备类型
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return type;
            default:
                return -1;
        }
    }

    /**
     * 判断是否是桌面客户端二维码
     */
    public boolean isDesktopClient() {
        // The SSID must equal the fixed label string exactly, and only version-1 payloads qualify;
        // a missing SSID gives null and so false.
        return (1 == this.mVersion) && TextUtils.equals("桌面客户端", getSsid());
    }

    /**
     * Version 1 is excluded, so desktop codes never count; device types 0 and 1 both qualify, and
     * -1 from a bad "dt" does not.
     */
    public boolean isMobileDevice() {
        return mVersion > 1 && (getDeviceType() == 1 || getDeviceType() == 0);
    }
}
