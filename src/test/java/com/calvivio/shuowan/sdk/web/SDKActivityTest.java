package com.calvivio.shuowan.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvivio.shuowan.sdk.SDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest {

	@Test
	public void pageAddressShowsWebViewLoadingIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDKActivity.class);
		intent.putExtra("h", "http://portal.example/page.html");
		SDKActivity activity = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		FrameLayout frame = (FrameLayout) content.getChildAt(0);
		assertTrue(frame.getChildAt(0) instanceof SWebView);
		SWebView page = (SWebView) frame.getChildAt(0);
		assertEquals("http://portal.example/page.html", shadowOf(page.wv).getLastLoadedUrl());
	}
}
