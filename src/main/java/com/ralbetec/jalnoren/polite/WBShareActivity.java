/*
 * Declares an activity whose behaviour all comes from the Umeng SDK's Weibo share callback base
 * class.
 */
package com.ralbetec.jalnoren.polite;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
