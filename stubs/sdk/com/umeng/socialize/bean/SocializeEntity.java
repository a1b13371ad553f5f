// Stand-in for the Umeng share SDK's SocializeEntity (com.umeng.socialize.bean): handed to share
// listeners; the app reads nothing from it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
