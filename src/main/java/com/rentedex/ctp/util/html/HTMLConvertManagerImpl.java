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
     * lines are joined directly, so the template has no line breaks. On a read error the failure
     * is logged and whatever was read so far, possibly nothing, becomes the template.
     */
    public void setHtmlTemplatePath(String htmlTemplatePath) {
        StringBuilder sb = new StringBuilder();
        InputStream input = null;
        InputStreamReader reader = null;
        BufferedReader breader = null;
        try {
            input = new FileInputStream(htmlTemplatePath);
            // No charset is given, so the file is decoded with the platform default, while
            // saveHTML always writes UTF-8.
            reader = new InputStreamReader(input);
            breader = new BufferedReader(reader);
            String line = breader.readLine();
            while (line != null) {
                sb.append(line);
                line = breader.readLine();
            }
            breader.close();
        }
        catch (Exception e) {
            log.error("", e);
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
        // Properties is a Hashtable, so a null key or value in data throws NullPointerException
        // here, outside the try, instead of returning false.
        Properties props = new Properties();
        props.putAll(data);
        String html = SystemProperties.interpolateHelper(htmlTemplate, props);
        OutputStream output = null;
        try {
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
