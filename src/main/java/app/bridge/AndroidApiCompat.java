/*
 * Static wrappers that each make one platform call: building a task description, forcing software
 * bitmap allocation on an image decoder, and creating or building precomputed-text parameters.
 */
package app.bridge;

import android.app.ActivityManager;
import android.graphics.ImageDecoder;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class AndroidApiCompat
{

	public static ActivityManager.TaskDescription newTaskDescription (String label, int colour)
	{
		// The 0 passes no icon resource, so only the label and colour apply.
		return new ActivityManager.TaskDescription (label, 0, colour);
	}

	public static void setSoftwareAllocator (ImageDecoder decoder)
	{
		decoder.setAllocator (ImageDecoder.ALLOCATOR_SOFTWARE);
	}

	public static PrecomputedText.Params.Builder newParamsBuilder (TextPaint paint)
	{
		return new PrecomputedText.Params.Builder (paint);
	}

	public static void buildParams (PrecomputedText.Params.Builder builder)
	{
		builder.build();
	}
}
