/*
 * Renders Smarty4j templates into strings. A static block builds one shared Engine when the class
 * loads. Its template path is the application folder's WEB-INF/jsp/template/taglibs directory, and
 * it reads templates as UTF-8. merge then loads a named template, copies the caller's map into a
 * fresh Context and writes the output into a StringWriter.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.lilystudio.smarty4j.Context;
import org.lilystudio.smarty4j.Engine;
import org.lilystudio.smarty4j.Template;

public class TemplateUtil {

    private static Engine engine = null;
    
    static {
        Map<String, String> config = new HashMap<String, String>();
        config.put("template.path", SystemEnvironment.getApplicationFolder()+File.separator+"WEB-INF"+File.separator+"jsp"+File.separator+"template"+File.separator+"taglibs"+File.separator);
        config.put("encoding", "utf-8");
        engine = new Engine(config);
    }
    
    /**
     * Callers pass the name without its extension, because ".tpl" is appended: "menu" loads
     * menu.tpl under the template path. Any failure is rethrown wrapped in a BusinessException,
     * whether the template is missing or merging fails.
     */
    public static String merge(String templateFile, Map context) throws BusinessException {
        Writer writer = new StringWriter();
        try {
            engine.setDebug(true);         
            Template template = engine.getTemplate(templateFile+".tpl");
            Context ctx = new Context();
            ctx.putAll(context);
            template.merge(ctx, writer);
            return writer.toString();
        }catch(Exception e) {                       
            throw new BusinessException(e);
        }
        
    }
}
