// Stand-in for the ad SDK's ad request (not this project's code): it carries nothing.
package com.google.ads;

public class AdRequest {
}
