/*
 * Hands watermark creation to the office transformation service, passing the source name, the
 * watermark text and the output path unchanged.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.office.trans.manager.OfficeTransManagerImpl;

public class WatermarkUtil {
    public void createWatermark(String fileName, String watermarkText,String output) throws Exception {
        OfficeTransManagerImpl.getService().createWatermark(fileName, watermarkText,output);
    }
}
