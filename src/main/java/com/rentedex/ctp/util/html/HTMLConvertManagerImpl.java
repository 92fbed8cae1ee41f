package com.rentedex.ctp.util.html;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

public final class HTMLConvertManagerImpl implements HTMLConvertManager {

    private static final Log log = CtpLogFactory.getLog(HTMLConvertManagerImpl.class);

    private String htmlTemplate = null;
    private String path = null;

    /**
     * Reads the whole template into memory on every call. readLine drops line terminators and
     * lines are joined directly, so the template has no line breaks. A read error throws
     * IllegalArgumentException and the template stays as it was.
     */
    public void setHtmlTemplatePath(String htmlTemplatePath) {
        StringBuilder sb = new StringBuilder();
        InputStream input = null;
        InputStreamReader reader = null;
        BufferedReader breader = null;
        try {
            input = new FileInputStream(htmlTemplatePath);
            // The template is read as UTF-8, the charset saveHTML writes.
            reader = new InputStreamReader(input, "UTF-8");
            breader = new BufferedReader(reader);
            String line = breader.readLine();
            while (line != null) {
                sb.append(line);
                line = breader.readLine();
            }
            breader.close();
        }
        catch (Exception e) {
            throw new IllegalArgumentException("HTML模板读取失败：" + htmlTemplatePath, e);
        }
        finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(breader);
        }
        this.htmlTemplate = sb.toString();
    }

    public void setHtmlDestPath(String path) {
        // saveHTML writes into this directory, so it must be set before any save.
        this.path = Strings.getCanonicalPathAndCreate(path);
    }

    @Override
    public boolean saveHTML(Map<String, String> data, String destFilename) {
        OutputStream output = null;
        try {
            // Properties is a Hashtable, so a null key or value in data throws NullPointerException,
            // which is logged and answered false like a failed write.
            Properties props = new Properties();
            props.putAll(data);
            String html = SystemProperties.interpolateHelper(htmlTemplate, props);
            // The output is path/destFilename.html, and an existing file of that name is
            // overwritten.
            output = new FileOutputStream(path + File.separator + destFilename + ".html");
            IOUtils.write(html, output, "UTF-8");
        }
        catch (Exception e) {
            log.error("", e);
            return false;
        }
        finally {
            IOUtils.closeQuietly(output);
        }
        return true;
    }
}
