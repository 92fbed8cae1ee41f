/*
 * Turns the request path into a view name via the inherited lookup, but substitutes the view for
 * "404" on two guarded path patterns when the current user lacks an admin role.
 */
package org.springframework.web.servlet.mvc;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class CTPUrlFilenameViewController extends UrlFilenameViewController {

    @Override
    protected String getViewNameForRequest(HttpServletRequest request) {
        String uri = extractOperableUrl(request);
        // Only system or account administrators may reach these pages; others get the 404 view
        if(uri.indexOf("expscript.do") != -1 
                || uri.indexOf("sysmgr/monitor/") != -1){
            User user = AppContext.getCurrentUser();
            @SuppressWarnings("unchecked")
            Set<String> userRoles = (Set<String>)user.getProperty("userRoles");
            // A null role set is treated as holding neither role.
            if (userRoles == null || ((!userRoles.contains("SystemAdmin")) && (!userRoles.contains("AccountAdministrator")))) {
                return getViewNameForUrlPath("404");
            }
        }
        // Unguarded paths and permitted users get the view for the path itself.
        return getViewNameForUrlPath(uri);
    }

}
