/*
 * Blocking network helpers: connectivity checks through ConnectivityManager, plus HTTP GET, POST,
 * download and multipart upload calls. These use Apache DefaultHttpClient or HttpURLConnection,
 * with 10-second connect and read timeouts and a "token" request header. Several methods read the
 * response body as a status code: "0" means success, and "-99" makes the method call itself again
 * with times reduced by one while times stays non-negative, so times = n allows up to n + 1
 * requests. Failures are caught and reported as false, "" or "-1" instead of being thrown. Each
 * call creates its own client or connection, so no state is shared between methods, and each one
 * blocks the calling thread until the exchange ends.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 网络操作工具类
 */
public class NetUtils {

    /**
     * 判断网络是否可用
     *
     * @param context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context or a missing ConnectivityManager falls through to false.
        if (null != context) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectivity) {
                try {
                    // No active network gives null and counts as unavailable; any exception thrown
                    // here is also swallowed and reported as false.
                    if (null != connectivity.getActiveNetworkInfo()) {
                        if (connectivity.getActiveNetworkInfo().isAvailable()) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return false;
    }

    /**
     * 判断Wi-Fi网络是否连接成功
     *
     * @param context
     * @return 是否成功
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        // Returns null on devices that have no Wi-Fi network type, which is reported as false.
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo == null) {
            return false;
        }

        // Only CONNECTED counts; CONNECTING, DISCONNECTED and the other states all return false.
        if (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * httpget 文本内容
     *
     * @param url
     * @return
     */
    public static String httpGet(String url) {

        // "-1" is the sentinel for a null url and for any exception; callers must compare against
        // it.
        String json = "-1";
        try {
            if (null != url) {
                HttpGet get = new HttpGet(url);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 10000);

                // The body is returned whatever the status code, so an error page arrives as
                // ordinary text.
                HttpResponse response = httpClient.execute(get);
                HttpEntity entity = response.getEntity();
                // EntityUtils.toString decodes with the entity's declared charset, and falls back
                // to ISO-8859-1 when none is given.
                json = EntityUtils.toString(entity);
            }
        } catch (Exception e) {
            json = "-1";
        }
        return json;
    }

    /**
     * httpget 文本内容
     *
     * @param url
     * @return boolean true:成功, false:失败
     */
    public static boolean pingWithRetry(String url, String token, int times) {
        boolean isCorrect = false;
        try {
            // Negative times returns false without a request. Example: times = 2 makes calls with
            // 2, 1 and 0, and the call with -1 stops the chain.
            if (times >= 0) {
                int nextTime = times - 1;
                HttpGet get = new HttpGet(url);
                get.addHeader("token", token);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 10000);

                HttpResponse response = httpClient.execute(get);

                HttpEntity entity = response.getEntity();
                String str = EntityUtils.toString(entity);
                // "0" succeeds and "-99" retries; any other body returns false with no retry.
                if ("0".equals(str)) {
                    isCorrect = true;
                } else if ("-99".equals(str)) {
                    //retry
                    isCorrect = pingWithRetry(url, token, nextTime);
                }
            }
        } catch (Exception e) {
            // An exception, such as a timeout, ends the chain at once; only a "-99" body leads to
            // a retry.
            isCorrect = false;
        }

        return isCorrect;
    }

    /**
     * httpget 文本内容
     *
     * @param url
     * @return
     */
    public static String httpGetWithRetry(String url, String token, int times) {

        // "" is returned for negative times and for any exception.
        String str = "";
        try {
            if (times >= 0) {
                int nextTime = times - 1;
                HttpGet get = new HttpGet(url);
                get.addHeader("token", token);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 10000);

                HttpResponse response = httpClient.execute(get);

                HttpEntity entity = response.getEntity();
                str = EntityUtils.toString(entity);
                // If the last allowed attempt still reads "-99", the recursive call with times -1
                // returns "". For example, times = 0 followed by a "-99" body yields "", not
                // "-99".
                if ("-99".equals(str)) {
                    str = httpGetWithRetry(url, token, nextTime);
                }
            }
        } catch (Exception e) {
            str = "";
        }

        return str;
    }

    /**
     * 下载一个文件
     *
     * @param url
     * @param filepath
     */
    public static boolean downloadFile(String url, String token, String filepath) {
        // Makes a single attempt with no retry; true only when the whole 200 body has been copied
        // to filepath.
        InputStream inStream = null;
        FileOutputStream fout = null;
        boolean sucess = false;
        try {
            HttpGet get = new HttpGet(url);
            get.addHeader("token", token);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 10000);
            // Only a 200 answer is written to filepath; an error page leaves it as it was.
            HttpResponse response = httpClient.execute(get);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
            }

            HttpEntity entity = response.getEntity();
            inStream = entity.getContent();
            File file = new File(filepath);
            // createNewFile needs the parent directory to exist; otherwise it throws, and the
            // catch reports false.
            if (!file.exists()) {
                file.createNewFile();
            }

            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            fout = new FileOutputStream(file);
            byte[] buff = new byte[8192];

            int len = -1;

            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = inStream.read(buff)) != -1) {
                fout.write(buff, 0, len);
            }

            // Reached only after the full copy; a failure partway leaves a partial file on disk
            // and returns false.
            sucess = true;
        } catch (Exception e) {
            sucess = false;
        } finally {
            // The finally block also runs on the non-200 early return, when inStream is still
            // null; errors from close are ignored.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ignored) {
                }
            }

            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                }
            }
        }

        return sucess;
    }

    /**
     * 上传文件
     *
     * @param url
     * @param file
     * @return
     */
    public static boolean uploadFileWithRetry(String url,
                                              File file, String token, int times) {

        boolean sucess = false;
        // Negative times returns false without opening the file, which ends the retry chain as in
        // pingWithRetry.
        if (times >= 0) {
            FileInputStream fileStream = null;
            try {
                int nextTime = times - 1;
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 10000);
                HttpPost post = new HttpPost(url);
                post.addHeader("token", token);
                fileStream = new FileInputStream(file);
                // Length -1 means unknown, and with chunked encoding the file is streamed without
                // a Content-Length header.
                InputStreamEntity reqEntity = new InputStreamEntity(fileStream, -1);
                reqEntity.setContentType("binary/octet-stream");
                reqEntity.setChunked(true);
                post.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(post);

                HttpEntity entity = response.getEntity();

                String str = EntityUtils.toString(entity);

                // "0" means success and "-99" retries. The recursive call runs before this
                // attempt's finally block, so each level keeps its file stream open until the
                // retries beneath it return.
                if ("0".equals(str)) {
                    sucess = true;
                } else if ("-99".equals(str)) {
                    //retry
                    sucess = uploadFileWithRetry(url, file, token,
                            nextTime);
                } else {
                    sucess = false;
                }
            } catch (Exception e) {
                sucess = false;
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return sucess;
    }

    /**
     * 调用postHttp发送字符串
     *
     * @param url
     * @param bodyString
     * @return 请求返回的字符串
     */
    public static String httpPostString(String url, String bodyString,
                                        String token) {
        // Returns the response body, whatever the status code, or "" on any exception, including a
        // null bodyString.
        String json = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpPost post = new HttpPost(url);
            post.addHeader("token", token);
            InputStreamEntity reqEntity = new InputStreamEntity(
                    new ByteArrayInputStream(bodyString.getBytes()), -1);
            reqEntity.setContentType("binary/octet-stream");
            reqEntity.setChunked(true);
            post.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(post);
            HttpEntity entity = response.getEntity();
            json = EntityUtils.toString(entity);
        } catch (Exception e) {
            json = "";
        }
        return json;
    }

    /**
     * 上传文件
     */
    public static boolean uploadMultipartFile(String urlStr, String fileName,
                                              File file, String token) {
        // Sends a single multipart part named "file", then reads the first line of the reply; true
        // only when that line is exactly "0".
        boolean sucess = false;
        final String newLine = "\r\n";
        final String prefix = "--";
        final String boundary = "******";

        DataOutputStream ds = null;
        FileInputStream fStream = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {

            byte[] buff = new byte[8192];

            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();

            /** 设置并且可以输入或输出，不使用缓存 */
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("token", token);
            conn.setRequestProperty("Charsert", "utf-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            ds = new DataOutputStream(conn.getOutputStream());

            // Body layout: delimiter line, Content-Disposition header, blank line, raw file bytes,
            // CRLF, then the closing delimiter with a trailing "--".
            ds.writeBytes(prefix + boundary + newLine);
            // The filename field carries the fileName argument, not the name of file.
            ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
                    + fileName + "\"" + newLine);
            ds.writeBytes(newLine);

            fStream = new FileInputStream(file);
            int l = 0;
            // Loops while read returns a positive count; -1 at end of file ends the copy.
            while ((l = fStream.read(buff, 0, buff.length)) > 0) {
                /** 不需要每次都 flush */
                ds.write(buff, 0, l);
            }

            ds.writeBytes(newLine);

            ds.writeBytes(prefix + boundary + prefix + newLine);
            ds.flush();

            // For HTTP error statuses, HttpURLConnection.getInputStream throws an IOException, so
            // a 4xx or 5xx reply is reported as false through the catch.
            reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            reader.close();
            sucess = "0".equals(line);
        } catch (Exception e) {
            // The catch closes everything and sets conn to null so the finally block does not
            // disconnect a second time; the finally block repeats the stream closes for the
            // success path.
            sucess = false;
            if (null != fStream) {
                try {
                    fStream.close();
                } catch (Exception ignored) {
                }
            }
            if (null != ds) {
                try {
                    ds.close();
                } catch (Exception ignored) {
                }
            }

            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (null != conn) {
                conn.disconnect();
                conn = null;
            }
        } finally {
            if (null != fStream) {
                try {
                    fStream.close();
                } catch (Exception ignored) {
                }
            }
            if (null != ds) {
                try {
                    ds.close();
                } catch (Exception ignored) {
                }
            }

            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (null != conn) {
                conn.disconnect();
                conn = null;
            }
        }

        return sucess;
    }

    /**
     * 上传文件及附带的文本字段
     *
     * @param urlStr
     * @param files
     * @return 是否提交成功
     */
    public static boolean uploadMultipartFiles(String urlStr, String token, String phoneId, File[] files, String content, String contact) {
        // Sends three text parts (phoneId, content, contact), then one "file" part for each
        // element of files, then the closing delimiter; true only on a 200 reply whose first line
        // is "0".
        boolean result = false;
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        DataOutputStream out = null;
        BufferedReader reader = null;
        try {
            final String newLine = "\r\n";
            final String prefix = "--";
            // A random UUID boundary is chosen for each request.
            final String bounds = UUID.randomUUID().toString();
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            // 设置请求的头
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("token", token);
            urlConnection.setRequestProperty("Charsert", "UTF-8");
            // 设置请求的头
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + bounds);

            //phoneId
            StringBuffer stringBuffer = new StringBuffer().append("--" + bounds).append(newLine);
            // StringBuffer.append writes "null" for a null String, so a null phoneId, content or
            // contact is sent as the text "null".
            stringBuffer.append("Content-Disposition: form-data; name=\"" + "phoneId" + "\"").append(newLine)
                    .append("Content-Type: text/plain; charset=" + "UTF-8").append(newLine)
                    .append("Content-Transfer-Encoding: 8bit").append(newLine)
                    .append(newLine).append(phoneId).append(newLine);
            //content
            stringBuffer.append("--" + bounds).append(newLine);
            stringBuffer.append("Content-Disposition: form-data; name=\"" + "content" + "\"").append(newLine)
                    .append("Content-Type: text/plain; charset=" + "UTF-8").append(newLine)
                    .append("Content-Transfer-Encoding: 8bit").append(newLine)
                    .append(newLine).append(content).append(newLine);
            //contact
            stringBuffer.append("--" + bounds).append(newLine);
            stringBuffer.append("Content-Disposition: form-data; name=\"" + "contact" + "\"").append(newLine)
                    .append("Content-Type: text/plain; charset=" + "UTF-8").append(newLine)
                    .append("Content-Transfer-Encoding: 8bit").append(newLine)
                    .append(newLine).append(contact).append(newLine);
            out = new DataOutputStream(urlConnection.getOutputStream());
            // Text parts are encoded with the platform default charset, even though each part
            // declares UTF-8.
            byte[] data = stringBuffer.toString().getBytes();
            out.write(data);

            // When files is null, the closing delimiter is never written and no response is read,
            // and the method returns false.
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    String filePath = files[i].getAbsolutePath(); // 文件的路径
                    File uploadFile = new File(filePath);
                    // Only the last path segment is sent as the filename, for example "report.txt"
                    // from "/sdcard/logs/report.txt".
                    String fileName = uploadFile.getName(); // 文件全名
                    String headStr = "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                            + "\"" + newLine;
                    String contentTypeStr = "Content-Type: application/octet-stream; charset=" + "UTF-8"
                            + newLine;
                    String partHeader = "--" + bounds + newLine + headStr
                            + contentTypeStr + newLine;
                    out.write(partHeader.getBytes());
                    in = new FileInputStream(uploadFile);
                    result = false;
                    int bytes = 0;
                    byte[] bufferOut = new byte[8192];
                    while ((bytes = in.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                    }
                    // Each file stream is closed after its copy; if a copy throws, the finally
                    // block closes the stream that is still open.
                    in.close();
                    out.write(newLine.getBytes());
                }
                // 请求结束标志
                data = (prefix + bounds + prefix + newLine).getBytes();
                out.write(data);
                out.flush();
                // A non-200 status gives false without reading the body. Once result is true, an
                // exception from out.close() below is swallowed by the empty catch, so the method
                // still returns true.
                if (urlConnection.getResponseCode() == HttpStatus.SC_OK) {
                    in = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    String line = reader.readLine();
                    if ("0".equals(line)) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                // 断开连接

                out.close();
                urlConnection.disconnect();
            } else {
                reader = null;
                result = false;
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }
}
