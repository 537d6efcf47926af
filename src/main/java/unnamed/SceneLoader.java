/*
 * Reads a binary scene resource into interaction areas, transfer points, NPC animations keyed by
 * name, and events keyed by trigger id. Dialog blocks go to the static cache in DialogBox, not to
 * this object. loadScene checks for the SceneB tag, then reads UTF tags until SceneE and hands
 * each section to a reader that consumes exactly that section's bytes. clear empties this object's
 * tables but not the dialog cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 负责场景加载和资源管理，包括NPC、交互区域、传送点、对话和事件
 * 
 * 【二进制场景文件格式】
 *   文件以UTF标记SceneB开头，之后逐个读取UTF标记，直到SceneE结束：
 *      IInterfaceB：交互区域，数量 byte，每个3个byte
 *      OInterfaceB：传送点，数量 byte，每个2个byte
 *      NPCB：NPC信息，数量 byte，每个：名称(UTF) 2个byte 图片名(UTF) 动画数据
 *      DialogB：对话，编号 byte，多行UTF，以DialogE结束
 *      EventB：事件，数量 byte，每个：触发ID(UTF) 事件数据
 */
public final class SceneLoader {
	/** 交互区域 */
	public int[][] inInterfaces = null;
	/** 传送点区域 */
	public int[][] outInterfaces = null;
	/** NPC 用精灵标识 */
	public Hashtable sprites = null;
	/** 事件 */
	public Hashtable events = null;

	/** 场景文件加载器构造函数 */
	public SceneLoader() {
		sprites = new Hashtable();
		events = new Hashtable();
	}

	/** 清空场景文件加载器 */
	public final void clear() {
		sprites.clear();
		events.clear();
		outInterfaces = null;
		inInterfaces = null;
	}

	/** 场景文件导入 */
	public final void loadScene(String sceneFilePath) throws Exception {
		InputStream in = GameUtil.openResource((new Object()).getClass(), sceneFilePath);
		DataInputStream dataIn = new DataInputStream(in);
		String sourceString = null;
		
		sourceString = dataIn.readUTF();
		// The first UTF must start with SceneB, or loading stops with an exception.
		if (!sourceString.startsWith("SceneB")) {
			throw new IllegalStateException("scene file error");
		}
		
		// Tags are matched by prefix. A tag that matches no branch is skipped, and the next UTF
		// read is taken as a tag.
		while (true) {
			sourceString = dataIn.readUTF();
			if (sourceString.startsWith("SceneE")) {
				break;
			}
			if (sourceString.startsWith("IInterfaceB")) {
				readInInterfaces(dataIn);
				continue;
			}
			if (sourceString.startsWith("OInterfaceB")) {
				readOutInterfaces(dataIn);
				continue;
			}
			if (sourceString.startsWith("NPCB")) {
				readNpcs(dataIn);
				continue;
			}
			if (sourceString.startsWith("DialogB")) {
				DialogBox.loadDialog(dataIn);
				continue;
			}
			if (sourceString.startsWith("EventB")) {
				readEvents(dataIn);
				continue;
			}
		}
		dataIn.close();
		// Asks for a collection once the stream is closed, after a whole scene has been read.
		System.gc();
	}

	/** 加载交互区域 */
	private void readInInterfaces(DataInputStream dataIn) throws Exception {
		// The count is a signed byte; each area takes 3 bytes.
		inInterfaces = new int[dataIn.readByte()][3];
		 for (int k = 0; k < inInterfaces.length; k++) {
	         inInterfaces[k][0] = dataIn.readByte();
	         inInterfaces[k][1] = dataIn.readByte();
	         inInterfaces[k][2] = dataIn.readByte();
	     }
	}

	/** 加载传送点信息 */
	private void readOutInterfaces(DataInputStream dataIn) throws Exception {
		outInterfaces = new int[dataIn.readByte()][2];
		 for (int k = 0; k < outInterfaces.length; k++) {
	         outInterfaces[k][0] = dataIn.readByte();
	         // The second value is stored one lower, so a stored 3 becomes 2.
	         outInterfaces[k][1] = dataIn.readByte() - 1;
	     }
	}

	/** 加载NPC信息，同一图片只加载一次 */
	private void readNpcs(DataInputStream dataIn) throws Exception {
		Animation sprite = null;
		byte npcCount = dataIn.readByte();
		String[] imageFileNames = new String[npcCount];
		String[] npcNames = new String[npcCount];
		for (int k = 0; k < npcCount; k++) {
			npcNames[k] = dataIn.readUTF().trim();
			// Frames are 16x27 by default, 48x48 for boss.png and 18x27 for guaiwu.png.
			int frameWidth = 16; // 当帧宽度
			int frameHeight = 27; // 当帧高度
			byte col = dataIn.readByte(); // 所在列
			byte row = dataIn.readByte(); // 所在行
			imageFileNames[k] = dataIn.readUTF(); // 图片名
            
			if (imageFileNames[k].equals("boss.png")) {
				frameWidth = 48;
				frameHeight = 48;
			} else if (imageFileNames[k].equals("guaiwu.png")) {
				frameWidth = 18;
				frameHeight = 27;
			}
			
			if (k != 0) {
				// This searches the earlier NPCs of this section for the same image file. A match
				// reuses that image with this NPC's frame size. If the search reaches n == 0
				// without a match, the image is loaded from /game/, or left null when the name is
				// "Null". A match at n == 0 breaks before that check.
				for (int n = k - 1; n >= 0; n--) {
					if (imageFileNames[n].equals(imageFileNames[k])) {
						Animation spr = (Animation) sprites.get(npcNames[n]);
						sprite = new Animation(spr.image, frameWidth, frameHeight);
						break;
					}
					if (n == 0) {
						if (!imageFileNames[k].equals("Null")) {
							sprite = new Animation(GameUtil.loadImage("/game/" + imageFileNames[k]),
									frameWidth, frameHeight);
						} else {
							sprite = new Animation(null, frameWidth, frameHeight);
						}
					}
				}
			} else {
				if (!imageFileNames[k].equals("Null")) {
					sprite = new Animation(GameUtil.loadImage("/game/" + imageFileNames[k]),
							frameWidth, frameHeight);
				} else {
					sprite = new Animation(null, frameWidth, frameHeight);
				}
			}

			// The animation data follows the name, tile column, tile row and image name in the stream,
			// so it must be read last.
			sprite.load(dataIn, col, row);
			// A repeated NPC name replaces the earlier animation.
			sprites.put(npcNames[k], sprite);
		}
	}

	/** 加载事件触发 */
	private void readEvents(DataInputStream dataIn) throws Exception {
		byte eventCount = dataIn.readByte(); // 事件数量
		for (int i = 0; i < eventCount; i++) {
			// 保存触发ID
			String eventId = dataIn.readUTF();
			EventData event = new EventData();
			event.read(dataIn);
			events.put(eventId, event);
		}
	}
}
