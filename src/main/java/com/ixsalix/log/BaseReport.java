/*
 * Holds one client log record. The constructor fills in time, app, device, network and user
 * fields, and subclasses set the HTTP metrics and custom pairs. toLogLine turns the record into
 * one tab-separated line, writing "-" for any field still at its unset marker. printFormatLog
 * splits such a line back into named fields for debug output. Integer.MIN_VALUE and Long.MIN_VALUE
 * serve as the unset markers for most numeric fields.
 */
package com.ixsalix.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sina.utils.Constants;
import com.sina.weipan.domain.User;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.net.Version;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class BaseReport {
    private static final String TAG = BaseReport.class.getSimpleName();
    private static final String sSplit = "\t";
    
    /**
     * 2 * 60 * 60 * 1000 is 7,200,000 milliseconds, two hours, and SIZE_LIMIT works out to
     * 1,048,576.
     */
    protected static final long PERIOD = 2 * 60 * 60 * 1000;
    protected static final long COUNT_LIMIT = 5;
    protected static final long SIZE_LIMIT = 1 * 1024 * 1024;
    
    protected Context mContext;

    public int log_ver = Integer.MIN_VALUE;
    public String create_time;
    public String appkey;
    public String client_ver;
    public long client_ver_code;
    public String os_and_ver;
    public String device;
    public String device_uuid;
    public String net_env;
    public String client_ip;
    public String vdisk_uid;
    public String sina_uid;
    public String http_method_and_url;
    /**
     * MIN_VALUE means not set, and toLogLine writes "-" for these until a subclass or caller
     * assigns a value.
     */
    public int http_response_status_code = Integer.MIN_VALUE;
    public int api_error_code = Integer.MIN_VALUE;
    public int client_error_code = Integer.MIN_VALUE;
    public long http_bytes_up = Long.MIN_VALUE;
    public long http_bytes_down = Long.MIN_VALUE;
    public long http_time_request = Long.MIN_VALUE;
    public long http_time_response = Long.MIN_VALUE;
    public long elapsed = Long.MIN_VALUE;
    /**
     * Declared as HashMap but built as a LinkedHashMap, so the custom pairs reach the log line in
     * insertion order.
     */
    public HashMap<String, String> customMap = new LinkedHashMap<String, String>();
    public String custom_type;
    public String location;

    public BaseReport(Context context) {
        mContext = context;
        // Locale.US keeps month abbreviations in English whatever the device locale is. ZZZ writes
        // a numeric offset such as +0000, and the whole stamp sits inside square brackets.
        SimpleDateFormat df = new SimpleDateFormat("[dd/MMM/yyyy:HH:mm:ss ZZZ]", Locale.US);
        create_time = df.format(new Date());
        log_ver = 1;
        appkey = Constants.CONSUMER_KEY;
        client_ver = wrapQuote(Version.getVerName(context));
        client_ver_code = Version.getVerCode(context);
        os_and_ver = wrapQuote("Android " + android.os.Build.VERSION.RELEASE);
        // Model and network suffix are quoted together, giving for example the model followed by "
        // (wifi)" inside the quotes.
        device = wrapQuote(android.os.Build.MODEL + getNetType());
        device_uuid = Utils.getDeviceId(context);
        // A network state without a case leaves net_env null, which toLogLine writes as "-".
        switch (NetworkUtil.getNetworkState(context)) {
            case NOTHING:
                net_env = "no";
                break;
            case MOBILE:
                net_env = "3g";
                break;
            case WIFI:
                net_env = "wifi";
                break;
        }
        client_ip = ReportUtil.sClientIp;
        vdisk_uid = User.getUid(context);
        sina_uid = User.getSinaUid(context);
    }
    
    /**
     * String.format turns null into "null", so the result is never empty: a null name becomes the
     * quoted text null.
     */
    private static String wrapQuote(String s) {
        return String.format("\"%s\"", s);
    }

    /**
     * The leading newline separates records when lines are appended one after another, and every
     * field, the last included, is followed by a tab. The field order here must match the indices
     * that printFormatLog reads.
     */
    public String toLogLine() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(TextUtils.isEmpty(create_time) ? "-" : create_time).append(sSplit);
        sb.append(log_ver == Integer.MIN_VALUE ? "-" : log_ver).append(sSplit);
        sb.append(TextUtils.isEmpty(appkey) ? "-" : appkey).append(sSplit);
        sb.append(TextUtils.isEmpty(client_ver) ? "-" : client_ver).append(sSplit);
        // client_ver_code uses -1, not Long.MIN_VALUE, as its unset marker.
        sb.append(client_ver_code == -1 ? "-" : client_ver_code).append(sSplit);
        sb.append(TextUtils.isEmpty(os_and_ver) ? "-" : os_and_ver).append(sSplit);
        sb.append(TextUtils.isEmpty(device) ? "-" : device).append(sSplit);
        sb.append(TextUtils.isEmpty(device_uuid) ? "-" : device_uuid).append(sSplit);
        sb.append(TextUtils.isEmpty(net_env) ? "-" : net_env).append(sSplit);
        sb.append(TextUtils.isEmpty(client_ip) ? "-" : client_ip).append(sSplit);
        sb.append(TextUtils.isEmpty(vdisk_uid) ? "-" : vdisk_uid).append(sSplit);
        sb.append(TextUtils.isEmpty(sina_uid) ? "-" : sina_uid).append(sSplit);
        // The URL is quoted, and ReportUtil.getDetailInfo output is appended right after it,
        // before this column's tab.
        sb.append(TextUtils.isEmpty(http_method_and_url) ? "-" : wrapQuote(http_method_and_url) + ReportUtil.getDetailInfo(http_method_and_url, location)).append(sSplit);
        sb.append(http_response_status_code == Integer.MIN_VALUE ? "-" : http_response_status_code).append(sSplit);
        sb.append(api_error_code == Integer.MIN_VALUE ? "-" : api_error_code).append(sSplit);
        sb.append(client_error_code == Integer.MIN_VALUE ? "-" : client_error_code).append(sSplit);
        // Long fields test < 0 rather than the marker, so any negative value also prints "-", such
        // as an elapsed sum that included Long.MIN_VALUE.
        sb.append(http_bytes_up < 0 ? "-" : http_bytes_up).append(sSplit);
        sb.append(http_bytes_down < 0 ? "-" : http_bytes_down).append(sSplit);
        sb.append(http_time_request < 0 ? "-" : http_time_request).append(sSplit);
        sb.append(http_time_response < 0 ? "-" : http_time_response).append(sSplit);
        sb.append(elapsed < 0 ? "-" : elapsed).append(sSplit);
        sb.append(TextUtils.isEmpty(custom_type) ? "-" : custom_type).append(sSplit);
        // Each custom entry adds two columns after custom_type, so the column count grows with
        // customMap. An empty key or value prints "-".
        for (Map.Entry<String, String> e : customMap.entrySet()) {
            sb.append(TextUtils.isEmpty(e.getKey()) ? "-" : e.getKey()).append(sSplit);
            sb.append(TextUtils.isEmpty(e.getValue()) ? "-" : e.getValue()).append(sSplit);
        }
        return sb.toString();
    }

    // Maps the network type code to a suffix appended to the device model
    private String getNetType() {
        // Codes without a case, such as 1 to 3, leave the suffix empty, so device holds just the
        // quoted model.
        String result = "";
        int netType = NetworkUtil.checkNetworkType(mContext);
        switch (netType) {
            case 4: {
                result = " (wifi)";
                break;
            }
            case 0: {
                result = " (no)";
                Log.i("NetType", "================no network");
                break;
            }
            case 5: {
                result = " (ctwap; 3G)";
                break;
            }
            case 6: {
                result = " (ctnet; 3G)";
                break;
            }
            case 7: {
                result = " (ctwap; 2G)";
                break;
            }
            case 8: {
                result = " (ctnet; 2G)";
                break;
            }
            case 9: {
                result = " (cmwap; 3G)";
                break;
            }
            case 10: {
                result = " (cmnet; 3G)";
                break;
            }
            case 11: {
                result = " (cmwap; 2G)";
                break;
            }
            case 12: {
                result = " (cmnet; 2G)";
                break;
            }
            case 13: {
                result = " (3gwap; 3G)";
                break;
            }
            case 14: {
                result = " (3gnet; 3G)";
                break;
            }
            case 15: {
                result = " (uniwap; 2G)";
                break;
            }
            case 16: {
                result = " (uninet; 2G)";
                break;
            }
            case 17: {
                result = " (other)";
                break;
            }
            case 18: {
                result = " (3G)";
                break;
            }
            case 19: {
                result = " (2G)";
                break;
            }
        }
        return result;
    }
    
    /**
     * Reads the fields back by position from a line built by toLogLine, skipping lines whose
     * custom_type column is user_event.
     */
    public void printFormatLog(String log) {
        try {
            if (!TextUtils.isEmpty(log)) {
                // split drops trailing empty strings, so the tab after the last field adds no
                // element. A line with two custom pairs has indices 0 to 25.
                String strArray[] = log.split("\t");
                // A line shorter than 22 columns throws here. One with fewer than four custom
                // pairs throws part way through the prints. The catch below swallows both, so
                // output just stops.
                if (!"user_event".equals(strArray[21])) {
                    Logger.d(TAG, "===========================================");
                    // strArray[0] still carries the newline that toLogLine puts in front of
                    // create_time.
                    Logger.d(TAG, "create_time : " + strArray[0]);
                    Logger.d(TAG, "log_ver : " + strArray[1]);
                    Logger.d(TAG, "appkey : " + strArray[2]);
                    Logger.d(TAG, "client_ver : " + strArray[3]);
                    Logger.d(TAG, "client_ver_code : " + strArray[4]);
                    Logger.d(TAG, "os_and_ver : " + strArray[5]);
                    Logger.d(TAG, "device : " + strArray[6]);
                    Logger.d(TAG, "device_uuid : " + strArray[7]);
                    Logger.d(TAG, "net_env : " + strArray[8]);
                    Logger.d(TAG, "client_ip : " + strArray[9]);
                    Logger.d(TAG, "vdisk_uid : " + strArray[10]);
                    Logger.d(TAG, "sina_uid : " + strArray[11]);
                    Logger.d(TAG, "http_method_and_url : " + strArray[12]);
                    Logger.d(TAG, "http_response_status_code : " + strArray[13]);
                    Logger.d(TAG, "api_error_code : " + strArray[14]);
                    Logger.d(TAG, "client_error_code : " + strArray[15]);
                    Logger.d(TAG, "http_bytes_up : " + strArray[16]);
                    Logger.d(TAG, "http_bytes_down : " + strArray[17]);
                    Logger.d(TAG, "http_time_request : " + strArray[18]);
                    Logger.d(TAG, "http_time_response : " + strArray[19]);
                    Logger.d(TAG, "elapsed : " + strArray[20]);
                    Logger.d(TAG, "custom_type : " + strArray[21]);
                    Logger.d(TAG, "custom_key_1 : " + strArray[22]);
                    Logger.d(TAG, "custom_value_1 : " + strArray[23]);
                    Logger.d(TAG, "custom_key_2 : " + strArray[24]);
                    Logger.d(TAG, "custom_value_2 : " + strArray[25]);
                    Logger.d(TAG, "custom_key_3 : " + strArray[26]);
                    Logger.d(TAG, "custom_value_3 : " + strArray[27]);
                    Logger.d(TAG, "custom_key_4 : " + strArray[28]);
                    Logger.d(TAG, "custom_value_4 : " + strArray[29]);
                }
            }
        } catch (Exception e) {
        }
    }
}
