// Stand-in for com.cms.models.ads.CMSAdAdmob of the CMS ad SDK: a native ad from that network.
package com.cms.models.ads;

public class CMSAdAdmob extends CMSAd {
}
