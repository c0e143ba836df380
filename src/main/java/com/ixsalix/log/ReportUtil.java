/*
 * Writes report lines to two-hour log files on external storage, rotates and gzips them, uploads
 * them as a multipart POST, and looks up server IPs by running ping. sendMessage queues each
 * report on the single HandlerThread made by startService, which must run first; that task repairs
 * a half-written tail using a SharedPreferences flag, then appends through getLogFile and
 * appendLogFile. getLogFile also starts background threads that compress old or oversized files
 * and prune archives. getDetailInfo, processExecute and parseCommandResult share the sServerIp
 * cache, guarded by the class monitor, to tag log text with a host's IP.
 */
package com.ixsalix.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.sina.utils.Constants;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.digest.BASE64Encoder;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.utils.Digest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class ReportUtil {
	static final String TAG = ReportUtil.class.getSimpleName();
	private static HandlerThread mHandlerThread;
	private static Handler mHandler;
	public static String sClientIp;
	/**
	 * Length of one log window in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000, so every report in
	 * the same two-hour slot goes to the same file.
	 */
	protected static final long PERIOD = 1000 * 60 * 60 * 2;
	/**
	 * A current file longer than 1,048,576 bytes is renamed to an archive and compressed the next
	 * time getLogFile runs.
	 */
	protected static final long SIZE_LIMIT = 1024 * 1024;
	/**
	 * Largest number of "archive-" files kept; getLogFile deletes the oldest beyond this.
	 */
	protected static final long COUNT_LIMIT = 5;

	/**
	 * Created once per class load, so every upload in the process uses the same boundary, both in
	 * the Content-Type header and in the body.
	 */
	private static String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
																	// 随机生成
	private static String PREFIX = "--";// 内容分割符
	private static String LINEND = "\r\n"; // 换行
	private static String MULTIPART_FROM_DATA = "multipart/form-data";
	private static String CHARSET = "UTF-8";

	private static final long SERVER_IP_EXPIRE_IN = 2 * 60 * 60 * 1000;//2小时
	/**
	 * Maps a host to {ip, expiry time in milliseconds as a decimal string}; reads and writes lock
	 * on ReportUtil.class.
	 */
	private static HashMap<String, String[]> sServerIp = new HashMap<String, String[]>();

	public static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ "sina/vdisk" + "/"+ "log_v2";

	/**
	 * The thread is created only once, but a new Handler on its looper is made on each call; until
	 * the first call mHandler is null and sendMessage drops reports.
	 */
	public static void startService() {
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("log.service");
			mHandlerThread.start();
		}
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	/**
	 * Reports are also dropped when no SD card is mounted; otherwise all writes run in order on
	 * the one handler thread.
	 */
	protected static void sendMessage(final BaseReport report, final Context context) {
		if (mHandler != null && Utils.isMountSdCard(context)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SharedPreferences jouranl = context.getSharedPreferences("log-journal", Context.MODE_PRIVATE);
					boolean logging = jouranl.getBoolean("logging", false);
					Logger.d(TAG, "log-journal: logging: " + logging);
					// A true flag here means an earlier append set it but never cleared it, so the
					// file may end in a partial line.
					if (logging) {
						// 如果日志文件末尾不完整， 设为完整。
						String logFilePath = getLogFile();
						RandomAccessFile logFile = null;
						try {
							logFile = new RandomAccessFile(logFilePath, "rw");
							long fileLen = logFile.length();
							Logger.d(TAG, "log-journal: fileLen " + fileLen);
							// Walks back byte by byte from the last byte to the nearest '\n' and
							// cuts the file at that position, dropping the newline and anything
							// after it; for "a\nb" pos stops at 1 and the file becomes "a".
							logFile.seek(fileLen - 1);
							long pos = fileLen - 1;
							while (logFile.read() != '\n') {
								logFile.seek(--pos);
							}
							Logger.d(TAG, "log-journal: pos: " + pos);
							if (pos > 0) {
								Logger.d(TAG, "log-journal: setLength: " + pos);
								logFile.setLength(pos);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (logFile != null) {
								try {
									logFile.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// The flag is committed before the append and cleared after it, so a crash in
					// between leaves it true for the next call to repair.
					jouranl.edit().putBoolean("logging", true).commit();
					appendLogFile(getLogFile(), report);
					jouranl.edit().putBoolean("logging", false).commit();
				}
			});
		}
	}
	/**
	 * Gzips file into newName and returns the new File, which is null if the source could not be
	 * opened and is returned even when compression failed.
	 */
	static File archiveFile(File file, String newName) {
		Logger.d(TAG, "archiveFile: " + newName);
		FileInputStream fis = null;
		GZIPOutputStream gos = null;
		File gzFile = null;
		boolean done = false;
		try {
			fis = new FileInputStream(file);
			gzFile = new File(newName);
			FileOutputStream fos = new FileOutputStream(gzFile);
			gos = new GZIPOutputStream(fos);

			byte[] buffer = new byte[1024 * 512];
			int len;
			while ((len = fis.read(buffer)) > 0) {
				gos.write(buffer, 0, len);
			}
			gos.flush();
			done = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					// A failed close can leave the gzip trailer unwritten, so the copy is treated
					// as failed and the source is kept.
					done = false;
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The source is deleted after the streams close, only if compressing completed.
		if (done) {
			file.delete();
		}
		return gzFile;
	}
	/**
	 * 返回log日志文件的路径， 如果文件不存在或者超过2小时会新建日志文件。 并负责清理归档文件。
	 * 
	 * @return String
	 */
	private static String getLogFile() {
		final File dir = new File(logDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is the index of the current two-hour window, e.g. at 14,400,000 ms the
		// index is 2 and the file is "2.log.tmp".
		long name = System.currentTimeMillis() / PERIOD;
		String path = dir.getPath() + "/" + name + ".log.tmp";
		Logger.d(TAG, "cur log path: " + path);
		File file = new File(path);
		// A missing current file means a new window has started, so every leftover ".log.tmp" file
		// (not the current one, which the caller is about to write) is gzipped in the background.
		if (!file.exists()) {
			Logger.d(TAG, "file " + file.getPath() + " not exists");
			// 处理超过2小时的日志文件
			new Thread(new Runnable() {
				@Override
				public void run() {
					File[] unarchivedFiles = dir.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return pathname.getName().endsWith(".log.tmp") && !pathname.equals(file);
						}
					});
					if (unarchivedFiles != null) {
						Logger.d(TAG, "unarchivedFiles: " + unarchivedFiles.length);
						for (File f : unarchivedFiles) {
							// The window index is the part of the name before the first dot,
							// giving names such as "archive-2-<millis>.log.gz".
							String date = f.getName().split("\\.")[0];
							String newName = f.getParent() + "/archive-" + date + "-"
									+ System.currentTimeMillis() + ".log.gz";
							Logger.d(TAG, "newName: " + newName);
							archiveFile(f, newName);
						}
					}
				}
			}).start();
		}
		// 如果日志文件大于SIZE_LIMIT, 则将这个文件改名并压缩
		if (file.length() > SIZE_LIMIT) {
			String date = file.getName().split("\\.")[0];
			Logger.d(TAG, "date: " + date);
			final File newFile = new File(dir.getPath() + "/archive-" + date
					+ "-" + System.currentTimeMillis() + ".log");
			file.renameTo(newFile);
			// 日志压缩
			new Thread(new Runnable() {
				@Override
				public void run() {
					String newName = newFile.getPath() + ".gz";
					// archiveFile deletes the renamed ".log" file after a successful compression,
					// leaving only the ".gz".
					archiveFile(newFile, newName);
				}
			}).start();
		}
		// 只保留最新的COUNT_LIMIT个归档文件
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Matches both compressed ".log.gz" archives and renamed ".log" files still
				// waiting for compression.
				File[] archiveFiles = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.getName().startsWith("archive-");
					}
				});
				if (archiveFiles != null) {
					Logger.d(TAG, "archiveFiles: " + archiveFiles.length);
					if (archiveFiles.length > COUNT_LIMIT) {
						// Sorts oldest first by modification time, so with 7 archives the loop
						// below deletes the first 2 and keeps the 5 newest.
						Arrays.sort(archiveFiles, new Comparator<File>() {
							@Override
							public int compare(File lhs, File rhs) {
								if (lhs.lastModified() > rhs.lastModified()) {
									return 1;
								} else if (lhs.lastModified() < rhs
										.lastModified()) {
									return -1;
								} else {
									return 0;
								}
							}
						});
						for (File f : archiveFiles) {
							Logger.d(TAG,
									"f: "
											+ new Date(f.lastModified())
													.toString() + ", name: "
											+ f.getName());
						}
						Logger.d(TAG, "archiveFiles.length - COUNT_LIMIT: "
								+ (archiveFiles.length - COUNT_LIMIT));
						for (int i = 0; i < archiveFiles.length - COUNT_LIMIT; i++) {
							archiveFiles[i].delete();
						}
					}
				}
			}
		}).start();
		return path;
	}

	/**
	 * Synchronized on the class so two appends never interleave their bytes; the line is encoded
	 * with the platform default charset.
	 */
	private synchronized static void appendLogFile(String logFilePath,
			BaseReport report) {
		File file = new File(logFilePath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, true);
			String line = report.toLogLine();
			fos.write(line.getBytes());
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getSsig(String method, String destUri, long expire, String uuid) {
		return getSsig(method, destUri, expire, uuid, true);
	}
	/**
	 * Signs the request with HMAC-SHA1 under the consumer secret and keeps 10 characters of the
	 * Base64 result, indices 5 to 14; on any failure it returns null.
	 */
	public static String getSsig(String method, String destUri, long expire, String uuid, boolean urlEncode) {
		Logger.d("LogReport", "expire: " + expire);
		Logger.d("LogReport", "uuid: " + uuid);

		String x_vdisk_headers = "x-vdisk-device-uuid:" + uuid;
		// The string to sign has five newline-separated fields: method, an empty field, expiry,
		// the device header, and the URI; with no uuid the header field is left empty.
		String stringToSign = method + "\n"+ "" + "\n" + expire + "\n"+ x_vdisk_headers + "\n" + destUri;
		if(TextUtils.isEmpty(uuid)){
			stringToSign = method + "\n"+ "" + "\n" + expire + "\n"+ "" + "\n" + destUri;
		}
		Logger.d(TAG, "stringToSign: " + stringToSign);
		String ssig = null;
		try {
			String temp = BASE64Encoder.encode(Digest.getHmacSHA1("HmacSHA1", stringToSign,
					Constants.CONSUMER_SECRET)).substring(5, 15);
			if (urlEncode) {
				// Uses the default-charset URLEncoder overload, so characters such as '+' and '/'
				// from Base64 become percent escapes.
				ssig = URLEncoder.encode(temp);
			} else {
				ssig = temp;
			}
			Logger.d(TAG, "ssig: " + ssig + ", before encode: " + temp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.d("LogReport", "ssig: " + ssig);
		return ssig;
	}

	public static void uploadLogV2(File[] logFiles, Context ctx) {
		BufferedInputStream bis = null;
		OutputStream outStream = null;
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		HttpURLConnection conn = null;

		try {
			final String destURI = "/2/report/new";
			// Expiry is in seconds, one hour ahead; the same value goes both into the signature
			// and into the query string, so they must match.
			final long expire = (System.currentTimeMillis() / 1000) + 3600;
			final String uuid = Utils.getDeviceId(ctx);
			String ssig = getSsig("POST", destURI, expire, uuid);
			URL url = new URL(RESTUtility.localUrl("http://content.cloud.example") + destURI + "?"
					+ "app_key=" + Constants.CONSUMER_KEY
					+ "&expire=" + expire
					+ "&ssig=" + ssig);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
            conn.setRequestMethod("POST"); // 请求方式

            conn.setRequestProperty("Charsert", "UTF-8");// 设置编码
            conn.setRequestProperty("x-vdisk-device-uuid", uuid);
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
          
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("gzip", "true");
            StringBuilder sb_args = new StringBuilder();
            for(Map.Entry<String, String> entry : param.entrySet()){
            	sb_args.append(PREFIX).append(BOUNDARY).append(LINEND);
	            sb_args.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
	            sb_args.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
	            sb_args.append("Content-Transfer-Encoding: 8bit" + LINEND);
	            sb_args.append(LINEND); // 参数头设置完以后需要两个换行，然后才是参数内容
	            sb_args.append(entry.getValue()).append(LINEND); 
            }
          //设置ContentLength
            int postBodyLength=sb_args.toString().getBytes().length;

            StringBuilder[] sb = new StringBuilder[logFiles.length];
            for (int i = 0; i < logFiles.length; i++) {
                sb[i] = new StringBuilder();
                sb[i].append(PREFIX).append(BOUNDARY).append(LINEND);
                sb[i].append("Content-Disposition: form-data; name=\"logs[]\"; filename=\""
                         + logFiles[i].getName() + "\"" + LINEND);
                sb[i].append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
                sb[i].append(LINEND); 
                // Each file part adds its header bytes, the file length, and 2 bytes for the
                // trailing CRLF; e.g. a 100-byte file adds its header length plus 102.
                postBodyLength = postBodyLength +sb[i].toString().getBytes().length + (int)logFiles[i].length() + LINEND.getBytes().length;
            }
            
            String end_data = PREFIX
		         + BOUNDARY + PREFIX+ LINEND; // 数据结束标志
            postBodyLength=postBodyLength+end_data.getBytes().length;
            
            // If the bytes written differ from this count, the connection throws an exception on
            // write or close.
            conn.setFixedLengthStreamingMode(postBodyLength);  //指定长度 固定长度
            Logger.d("LogReport", "setFixedLengthStreamingMode: " + postBodyLength);
            outStream = new BufferedOutputStream(new DataOutputStream(conn.getOutputStream()));
         // 首先组拼文本类型的参数
            outStream.write(sb_args.toString().getBytes());
            // 发送文件数据
    
            Logger.d(TAG, "file count : " + logFiles.length);
            for (int j = 0; j < logFiles.length; j++) {
            	outStream.write(sb[j].toString().getBytes());	
	            int len = 0;
	            InputStream fis = new FileInputStream(logFiles[j]);
	            bis = new BufferedInputStream(fis);
	            byte[] bf = new byte[1024*128];
	            while(true) {
	            	try {
	            		// A read error simply ends this file's part; the count above still assumes
	            		// the full file length.
	            		if ((len = bis.read(bf, 0, bf.length)) < 0) {
			                break;
			            }
					} catch (IOException e) {
						break;
					}
	                outStream.write(bf,0,len);
	            }
	            outStream.write(LINEND.getBytes());
	            bis.close();
			}
            outStream.write(end_data.getBytes());
            outStream.flush();
            
            int res = conn.getResponseCode();
            Logger.d("LogReport", "reportAndresponse code: " + res);
            in = conn.getInputStream(); 
        
            
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            
            while ((count = in.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            baos.flush();
            String rlt = new String(baos.toByteArray());
            
            Logger.d("LogReport", "upload result-->" + rlt);
            // Files are deleted only on HTTP 200; on any other code or exception they stay on disk
            // for a later upload.
            if(res == 200){
            	for(File file : logFiles){
            		file.delete();
            	}
            }
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	try {
        		
        		if (outStream != null)
            	outStream.close();
	            
	            if(bis != null){
		        	try {
						bis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	            if(in != null){
		            in.close();
	            }
	            if(baos != null){
		            baos.close();
	            }
	            if(conn != null){
		            conn.disconnect();
	            }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
	}
	/**
	 * 根据请求的host返回服务器ip和location等详细信息，用于打log
	 *
	 * @param httpMethodAndUrl
	 * @param location
	 * @return String
	 */
	public static String getDetailInfo(String httpMethodAndUrl, String location) {
		// Returns "" when nothing is known about the host and no location is given.
		String detailInfo = "";
		String host = getHost(httpMethodAndUrl);
		String[] serverIp;
		synchronized (ReportUtil.class) {
			serverIp = sServerIp.get(host);
		}
		if (serverIp != null) {
			// check out of date
			if (System.currentTimeMillis() < Long.parseLong(serverIp[1])) {
				if (!TextUtils.isEmpty(location))
					detailInfo = " [ip:" + serverIp[0] + "; location:" + location+ "]";
				else
					detailInfo = " [ip:" + serverIp[0] + "]";
			} else {
				Logger.d(TAG,"Server ip is out of date! Start getting ip... host:" + host);
				// start getting ip
				processExecute(new String[] { "ping", "-c", "3", "-i", "0.1", host },Long.parseLong(serverIp[1]));
				if (!TextUtils.isEmpty(location))
					detailInfo = " [ip:" + serverIp[0] + "; location:" + location+ "]";
				else
					detailInfo = " [ip:" + serverIp[0] + "]";
			}
		} else {
			Logger.d(TAG, "Server ip is null! Start getting ip... host:" + host);
			// start getting ip
			processExecute(new String[] { "ping", "-c", "3", "-i", "0.1", host },-1l);
			if (!TextUtils.isEmpty(location))
				detailInfo = " [location:" + location + "]";
		}
		
		return detailInfo;
	}
	/**
	 * 根据请求的http request返回host（不带port）
	 *
	 * @param httpMethodAndUrl
	 * @return String
	 */
	private static String getHost(String httpMethodAndUrl){
		if (httpMethodAndUrl != null) {
			String[] str = httpMethodAndUrl.split("/");
			if (str != null && str.length >= 3) {
				String host = str[2];
				int index = host.lastIndexOf(":");
				// Cuts at the last colon, so "host:8080" becomes "host"; a colon at index 0 is
				// left alone.
				if (index > 0) {// host 带port时去掉port
					host = host.substring(0, index);
				}
				return host;
			}
		}
		return null;
	}

	/**
	 * Shares the class monitor with the synchronized blocks around sServerIp, so the cache read
	 * here cannot race a write.
	 */
	private static synchronized void processExecute(final String[] command, final long expireTime) {
		// Index 5 is the host only because callers build the command as ping, -c, 3, -i, 0.1,
		// host.
		String host = command[5];
		String[] serverIp = sServerIp.get(host);
		// Returns early only when a cached entry exists and the given expiry is still in the
		// future; a past expiry or -1 always starts a new ping.
		if (serverIp != null && expireTime > 0 && System.currentTimeMillis() < expireTime) {
			// 检查过期，
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream errIs = null, inIs = null;
				int read = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Process process = null;
				ProcessBuilder processBuilder = new ProcessBuilder(command);
				try {
					process = processBuilder.start();
					errIs = process.getErrorStream();
					// stderr is read to its end before stdout, and both are joined into one text
					// for parsing.
					while ((read = errIs.read()) != -1) {
						baos.write(read);
					}
					inIs = process.getInputStream();
					while ((read = inIs.read()) != -1) {
						baos.write(read);
					}
					byte[] data = baos.toByteArray();
					parseCommandResult(new String(data), command[5]);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (errIs != null)
							errIs.close();
						if (inIs != null) {
							inIs.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (process != null) {
						process.destroy();
					}
				}
			}
		}).start();
	}

	/**
	 * Takes the first dotted four-number group in the output as the IP; if none matches, the cache
	 * is left as it was.
	 */
	private static void parseCommandResult(String result, String host) {
		if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(host)) {
			String pattern = "(\\d{1,3}\\.){3}\\d{1,3}";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(result);
			String ip = null;
			while (m.find()) {
				ip = m.group();
				if (!"".equals(ip))
					break;
			}
			if (ip != null) {
				Logger.d(TAG, "host:" + host + "; ip:" + ip);
				synchronized (ReportUtil.class) {
					// The new entry expires two hours from now, after which getDetailInfo triggers
					// another ping.
					sServerIp.put(host, new String[] {
							ip,
							String.valueOf(System.currentTimeMillis()
									+ SERVER_IP_EXPIRE_IN) });
				}
			}
		}
	}
}
