package com.tallelor.hub.media;

public class HubMediaTypeProvider {
}
