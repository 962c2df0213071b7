/*
 * Declares the app's Application class, adding nothing to what BaseApplication provides.
 */
package com.zalnelor.mall;

import com.cj.baseframeworks.BaseApplication;

public class GlobalApplication extends BaseApplication {
}
