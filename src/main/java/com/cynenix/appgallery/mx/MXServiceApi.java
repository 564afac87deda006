/*
 * callMxService returns null for every MxFunctions value and for null input, because its switch
 * holds only an empty default.
 */
package com.cynenix.appgallery.mx;

import com.cynenix.appgallery.managers.MxManagerInterface;

public class MXServiceApi {

    public MxManagerInterface callMxService(final MxFunctions pMxFunction) {

        if(pMxFunction != null){
            switch (pMxFunction) {
               default:
            }
        }

        return null;
    }
}
