/*
 * Reads one event record from a scene stream and keeps only its kind. The four leading bytes are
 * skipped, and when the kind is non-zero two UTF strings are also read and thrown away so that the
 * stream stays aligned.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 事件实体封装类
 */
public final class EventData {
	/** 事件种类 */
	public int kind = 0;

	public final void read(DataInputStream in) throws Exception {
		in.readByte();
		in.readByte();
		in.readByte();
		in.readByte();
		kind = in.readByte();
		if (kind != 0) {
			in.readUTF();
			in.readUTF();
		}
	}
}
