package gr.alverix.android.reader;

public abstract class NativePageProvider implements gr.alverix.android.reader.pagecurl.PageProvider {
	public int getBrightness() { return 0; }
	public void setBrightness(int b) { }
	public void forceBrighness() { }
	public void handleZoom(double oldFactor) { }
	public boolean nighMode() { return false; }
	public void inverse() { }
	public void canMove(boolean b) { }
}
