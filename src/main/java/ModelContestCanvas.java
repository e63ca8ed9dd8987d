/*
 * Runs a year-long model-training game on one full-screen canvas. The constructor starts a thread
 * that runs run(), which repaints about every 139 ms; paint picks one screen method per frame by
 * screenState (splash, main menu, game) and then by stateStep, and that method both draws and
 * updates state. keyPressed only stores the latest key code in pendingKey; the screen methods read
 * it on the next frame and set it back to 8888, the "no key" value. Player state lives in
 * playerStats and the hair, cloth and shoe slot arrays, while the item and event tables filled by
 * initItemData and initStatData drive the shops and activities. Activities play out in
 * paintEventGame, which may start a Stage loaded from a resource file as an overlay, and
 * saveProgress and loadProgress keep the player and per-stage state in a RecordStore.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ModelContestCanvas extends FullCanvas implements Runnable {

	/**
	 * Scratch counters shared by many methods in place of locals. Helpers overwrite them: findSlot
	 * uses innerIndex and tempCount; findEventRow, buildItemDesc and drawTileBox use loopIndex;
	 * drawPlayerAvatar uses tempSize, tempValue and tempIndex. A loop that counts with one of
	 * these fields must not call a helper that writes the same field.
	 */
	int loopIndex;
	int innerIndex;
	int tempCount;
	int tempIndex;
	int tempSize;
	int tempValue;
	int tempOffset;
	/**
	 * The constructor sets instance so other classes can reach the canvas. It also fixes
	 * screenWidth and screenHeight at 176 by 208 instead of reading them from the device.
	 */
	public static ModelContestCanvas instance = null;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Screen size in 16-pixel tiles: 11 columns by 13 rows for the fixed 176 by 208 screen, so an
	 * 11 by 13 drawTileBox covers the whole screen.
	 */
	public static int tileCols = 0;
	public static int tileRows = 0;
	public static int sharedCounter;
	public static int sharedMarker;
	/**
	 * run() keeps its frame loop going while this is true. The main menu's exit item clears it,
	 * and run() then destroys the midlet.
	 */
	public static boolean running;

	/**
	 * One row per location, indexed by playerStats[0] - 1, with one entry per option. The last
	 * entry of each row is the leave option, which paintStageChoice and paintStageMenu find as
	 * index length - 1. Adding an option needs a matching eventStats row for findEventRow and a
	 * jobDescriptions entry in the same place.
	 */
	String jobNames[][] = {
			{ "校外打工", "兼职家教", "娱乐演出", "志愿者", "离开" },
			{ "美发设计", "美容护肤", "名牌服装店", "流行时装店", "自助餐厅", "离开" },
			{ "娱乐表演", "时装表演", "离开" },
			{ "上课学习", "表演练习", "形体演奏", "舞蹈训练", "健身美体", "离开" },
			{ "睡个懒觉", "网上聊天", "祈祷", "离开" } };
	/**
	 * Same shape as jobNames. The entry at [location][option] is the text shown beside the list
	 * while that option is highlighted.
	 */
	String jobDescriptions[][] = {
			{ "给快餐店做服务员，收入与力量有关", "帮小孩子补习功课，收入与智力有关",
					"到娱乐场所表演，收入与才艺相关", "对社会奉献爱心，但可增加情感值和好感",
					"还是到别处逛逛" },
			{ "魅力发型设计屋，多种流行发型任你选择，考虑一下哦",
					"做一次美容护肤要花费三百元，但效果绝对可令你魅力大增",
					"世界名牌服装，虽然价钱很贵，但说不定买到极品哦", "女孩可是从头到脚都需要装扮得，进去看看吧",
					"可以增加心情和体力，但别忘了减肥啊，花费八十元钱", "还是到街上逛逛" },
			{ "想提高表演技巧，就要利用外出表演加强舞台经验", "真正的时装表演，是磨练自己的好机会", "还是到街上逛逛" },
			{ "还是认真去上课学习吧，考试起码要及格吧",
					"表演增长数值与魅力、情感有关", "形体增长数值与魅力、智力有关",
					"舞蹈增长数值与魅力、力量有关", "运动可是最有效的减肥方式啦，花费五十元钱",
					"还是到街上逛逛" },
			{ "可以恢复体力，不过经常睡觉会变胖哦", "需要十五元，恢复心情，说不定还能遇到网络帅哥呢",
					"就是保存进度啦", "还是到街上逛逛" } };

	Image logoImage;
	Image titleBottomImage;
	Image titleImage;
	Image mapImage;
	Image laceImage;
	Image bodyImage;
	Image faceImage;
	Image hairImage;
	Image clothTopImage;
	Image clothBottomImage;
	Image shoesImage;
	Image shoesUpperImage;
	Image boardImage;
	Image barImage;
	Image cloudImage;
	Image carImage;
	Image choiceImage;
	Image choicePressImage;
	Image roundImage;
	Image heartImage;
	Image wheelImages[];
	Image clothesSheetImage;
	Image barUpDownImage;
	Image npcImage;
	Image stageImage;
	Image flower0Image;
	Image flower1Image;
	Image mImage;
	Image queenImage;

	/**
	 * Top-level screen, read together with stateStep. On the game screen (2), stateStep picks the
	 * sub-screen: 0 map, 1 to 4 shops, 5 location menu, 6 pause menu, 7 wardrobe, 8 activity
	 * event, 10 contest. On the main menu it is 0 for the list or the chosen item's index + 1. On
	 * the splash screen it counts load steps.
	 */
	int screenState = 0;
	// 0:启动界面
	// 1：主菜单 title
	// 2;游戏界面
	int stateStep = 0;

	/**
	 * When true, paintFrame draws stages[stageIndex] over the current screen, and paintEventGame
	 * stops advancing spinCount, so the event animation waits under the overlay.
	 */
	boolean overlayActive = false;

	/**
	 * pendingKey holds the last key code from keyPressed, or 8888 for none. While dialogActive is
	 * true, paintFrame hides the key from the screen underneath, so only the dialog reacts to it.
	 */
	boolean dialogActive = false;
	int pendingKey = 0;

	/**
	 * Key codes for the full-screen canvas arrows, soft keys and fire. keyPressed turns keyFire
	 * into keySelect, so the screens only test keySelect.
	 */
	public static final byte keyUp = -1;
	public static final byte keyDown = -2;
	public static final byte keyLeft = -3;
	public static final byte keyRight = -4;
	public static final byte keySoftLeft = -6;
	public static final byte keySoftRight = -7;
	public static final byte keyFire = -5;

	public static final byte unusedKeyUp = -1;
	/**
	 * 53 is the key code of the 5 key, which the help text names as the confirm key.
	 */
	public static final byte keySelect = 53; // 选择

	/**
	 * When playerStats[5], the number of days used, reaches this count, the game enters the
	 * contest instead of starting a new day.
	 */
	int totalDays = 365; // 总天数
	public static final byte unusedByteConst = 20;
	static final int unusedStateA = 0;
	static final int unusedStateV = 1;
	static final int unusedStateP = 2;
	String gameIntro = "游戏简介\n您成为超级名模吗？您想将 一个普通女生培养成闪亮巨星吗？在霓裳艳影中，您将可以把一个清纯女孩一步步培养成一个极具魅力的超级名模\n\n规则介绍\n距离模特大赛的时间为一年，这一年中，你必须努力提高各项属性的数值，然后参加最后的比赛。\n体力：做每件事情都需要体力，如果体力很低会容易生病\n心情：其他属性的增加与心情有关，心情好，增加的数值就多\n成绩：长期不去学习，成绩就会下降，成绩不好会被拉回学校强行补课\n体重：太胖或太瘦都会消耗额外的体力\n事件：游戏中会发生各种事件，与人物情况、场景、物品和概率有关\n提示：成功有三关\n综合素质：魅力、智力、力量、情感\n才艺技能：歌声、乐器、舞蹈\n魅力：名气\n\n操作说明\n方向键 控制菜单选项\n左软键 系统菜单\n右软键 人物状态/返回\n数字键5 确定";
	String creatorCredits = "星光游戏工作室发行\n客服电话：\n000-0000&0000\n客服邮箱：\nservice@&publisher.example";

	/**
	 * Filled by loadStages during the splash. loadProgress and saveProgress loop over its length,
	 * so it must be loaded before a save is read or written.
	 */
	Stage stages[] = null;
	byte stageIndex = -1;

	/**
	 * Index 0 is the location (1 to 5), 1 the highlighted option, 2 to 4 the worn hair, cloth and
	 * lower-item indices (4 is -1 when none is worn), and 5 the days used. Indices 6 to 18 are the
	 * stats named by statNames, and 19 and up take the extra columns of event rows. The whole
	 * array goes into the save record, so its length is part of the save format.
	 */
	int playerStats[] = new int[25];
	String statNames[] = new String[20];
	/**
	 * One row per item. Column 0 is the price, followed by up to three pairs of playerStats index
	 * and amount in columns 1-2, 3-4 and 5-6, which applyItemStats applies. For the show rows 21
	 * to 23, column 1 instead holds the fame the show adds.
	 */
	short itemStats[][] = new short[30][7];
	/**
	 * Column 0 holds the item's name and column 1 its description; buildItemDesc fills column 1
	 * from the stat pairs for rows 0 to 20.
	 */
	String itemNames[][] = new String[25][2];

	/**
	 * Activity table, laid out as described in initStatData. The shops write the chosen item's
	 * price into column 9, and the show's fame into column 12, of the matching row just before the
	 * event runs.
	 */
	short eventStats[][] = new short[20][25];
	/**
	 * Copy of the current activity's eventStats row. paintEventGame takes it on the event's first
	 * frame, so the whole animation uses one set of values.
	 */
	short eventRow[] = new short[25];

	/**
	 * Slot values: 1 means on sale, -2 owned but not worn, -1 worn, and 0 neither offered nor
	 * owned. The shops list value 1 and the wardrobe lists -2. At the start exactly one hair slot
	 * and one cloth slot hold -1, matching playerStats[2] and [3]. The array lengths are part of
	 * the save format.
	 */
	byte hairSlots[] = new byte[8];
	byte clothSlots[] = new byte[7];
	byte shoeSlots[] = new byte[6];

	/**
	 * lastFrameTime is the previous frame's wake-up time, and frameDelay the sleep computed from
	 * it to keep frames about 139 ms apart.
	 */
	long lastFrameTime;
	long frameDelay = 0;
	boolean unusedFlag = false;
	/**
	 * Holds pendingKey aside while a dialog is drawn over a screen; 8888 means no key is held.
	 */
	int savedKey = 8888;
	long splashStartTime;
	byte menuIndex = 0;

	String mainMenuItems[] = { "开始游戏", "读取进度", "游戏帮助", "关于游戏", "退出游戏" };

	/**
	 * Page shown by paintTextPage. It goes back to 0 when the page screen is left with the right
	 * soft key.
	 */
	int pageIndex = 0;
	byte unusedByte;
	/**
	 * Contest phase: 0 is the welcome, the odd steps 1, 3 and 5 show a round's text and compute
	 * its score, the even steps 2, 4 and 6 animate that score, and 7 shows the ending.
	 */
	byte eventStep = 0;
	/**
	 * The score shown while it counts up in the contest. In phase 7 it is the scroll offset, in
	 * pixels, of the ending text.
	 */
	int scoreCounter = 0;

	int contestScore = 0;

	String contestText = "";
	int unusedInt = 0;
	byte typeTick = 0;

	/**
	 * Index 0 is the welcome and 1 to 3 introduce the three rounds. Index 4 is the winning ending,
	 * 6 and 7 start a failed ending, 8 to 13 are the career endings chosen by stats, and 14 is the
	 * plain one.
	 */
	String contestTexts[] =
	{
			"\n\n\n\n大家好，激动动人心的模特大赛终于到了，究竟结果如何呢？让我们期待你的表现吧！",
			"\n\n\n\n第一关 综合素质\n你将向他展示你的个人魅力、智力、力量、情感。如果不及格就没有办法进入下一关",
			"\n\n\n\n第二关 才艺技能\n在这一关，你需要展示的是表演、形体、舞蹈。不好就没有资格进入下一关",
			"\n\n\n\n第三关 爱的感情\n是否成为名模就看这个比赛了，这将取决于你的名气！",
			"以自己超强的个人素质和非凡的才艺能力赢得了朋友的青睐，成为大家心目中的偶像，她的人生从此不再平凡，之后进入娱乐圈",
			"努力了一年，最终却没能成功，但她也赢得了很多朋友的热情支持，这动力使她决定再次努力，准备明年再努力！",
			"在比赛时失败了，爱的梦想也随之破灭，她回到了平凡的生活中，", "但之后由于她",
			"智力超群，在学习上获得成功，最后考取了研究生", "魅力非凡，被演出公司看中，最终成为了著名演员",
			"力量惊人，加上自身的苦练，成了运动员，最后获得了运动冠军", "有着经商的素质，不断进行投资，后来在商场成功，最后成为女企业家",
			"感情丰富，乐于助人，工作后成为了一个优秀的社会工作者", "综合素质极强，成功考取公务员，经过多年的努力后，当上了领导",
			"平庸的她不得不面对现实，努力学习。工作后进入了公司工作，成为普通白领" };

	/**
	 * Start points of the rising hearts on the contest screen. paintPlayerCard changes these
	 * values in place every frame, so the hearts keep their positions between rounds.
	 */
	int sparklePositions[][] = { { 15, 200 }, { 52, 130 }, { 88, 70 },
			{ 125, 170 }, { 150, 30 } }; // 心形特效移动点

	/**
	 * Wardrobe tab: 0 and 1 are the two status pages, 2 is tops, 3 is lower items, and 4 and 5 are
	 * the wear confirmations opened from tabs 2 and 3.
	 */
	byte clothesTab = 0;
	/**
	 * Alternates between 0 and 1 to choose one of two 15-pixel heart frames for the blinking
	 * sprites.
	 */
	byte flickerFrame = 0;
	byte selectedIndex = 0;
	byte shopFlag = 0;

	String[] pauseMenuItems = { "返回游戏", "读取进度", "游戏帮助", "关于游戏", "回主菜单" };

	/**
	 * Pause menu state: 0 shows the list; any other value is the chosen item's index + 1, which
	 * runs for one frame or until its text page is closed.
	 */
	byte pauseSubState = 0;
	/**
	 * 0 while the map is still. A move to a lower location sets it to 1 and a move to a higher one
	 * sets it to -1. Each map frame steps it one further from 0, and past 4 or -4 it goes back to
	 * 0 and playerStats[0] changes, so a move takes four frames.
	 */
	byte menuScrollDir = 0;
	short slideX = 0;
	short slideY = 1000;
	short slideZ = -10;
	byte unusedByteS = 0;

	Calendar gameCalendar;
	Date currentDate;

	String locationNames[] = { "职介中心", "购物中心", "演出公司", "模特学校", "我的小屋" }; // 场景名称
	/**
	 * -1 once the location menu is fully shown. Otherwise it is how far the reveal animation has
	 * reached, and it grows by one each frame.
	 */
	byte listReveal = -1;

	/**
	 * 0 while picking an option in the location menu, 1 while browsing a shop list or after
	 * backing out of a confirmation, 2 while the yes/no buttons are shown, and 4 after a purchase
	 * was refused for lack of money.
	 */
	byte purchaseState = 0;
	/**
	 * 0 when the left (yes) button is chosen and 1 for the right (no) button. drawChoiceButtons
	 * changes it with the left and right keys.
	 */
	byte confirmChoice = 0;

	Image tempImage;

	/**
	 * The hairstyle bought in the salon. It is written to playerStats[2] only when the event
	 * animation ends; during the event, playerStats[2] holds 8.
	 */
	byte pickedIndex;
	short wheelIndex = 0;

	/**
	 * Frame count of the activity event, from 0 to 36. It drives the pointer position, the picture
	 * frame and which stat change is on screen.
	 */
	short spinCount = 0;
	/**
	 * The column whose change was applied last. A column is applied only once, even when later
	 * frames select it again.
	 */
	byte lastStatIndex = -1;
	/**
	 * The change computed in phase 0 of a stat's four-frame display, reused in phases 1 to 3.
	 */
	int pendingChange;

	/**
	 * Twelve top-left points around the wheel picture. The pointer heart moves to point spinCount
	 * % 12 on each frame.
	 */
	short wheelPositions[][] = { { 100, 44 }, { 122, 65 }, { 127, 85 },
			{ 122, 104 }, { 100, 126 }, { 80, 130 }, { 61, 126 }, { 41, 104 },
			{ 34, 84 }, { 41, 65 }, { 61, 44 }, { 80, 39 } }; // 指针中心点

	String failText = "抱歉，您的钱不够，欢迎下次再来。";
	String hintSuffix = "";
	String noStockText = "非常抱歉，本店目前没有新样式。";
	/**
	 * shopCursor is the highlighted row among the up to four visible rows. The hair shop scrolls
	 * its list with shopScroll, the number of for-sale items above the window.
	 */
	byte shopCursor = 0;
	int shopScroll = 0;

	/**
	 * 1 while the location menu shows the not-enough-money notice. Moving the cursor or pressing
	 * back clears it.
	 */
	byte moneyShortFlag = 0;

	/**
	 * Counts avatar draws. The values 20 and 23 draw the closed-eyes face, and the count wraps
	 * after passing 25.
	 */
	byte blinkCounter = 0;
	byte blinkFlag; // 闭眼
	int tileSize = 16;

	/**
	 * dialogText is the open message and dialogPosition its current page. dialogMode picks the
	 * layout: -1 is a notice box, 0 to 9 show an NPC picture frame, and 10 shows the player's
	 * portrait.
	 */
	String dialogText = "";
	int dialogPosition;
	int dialogMode; // 对话模式，-1为提示

	/**
	 * Characters per line in dialog boxes. paintDialog uses it both to skip pages and to draw, so
	 * the two split lines the same way.
	 */
	public static int charsPerLine = 8;

	public Random random;

	/**
	 * Sets the fixed screen size, the tile counts and the no-key value, and starts the frame
	 * thread last, so run() finds these fields set. The item tables are filled by that thread, not
	 * here.
	 */
	public ModelContestCanvas() {
		random = new Random();
		gameCalendar = Calendar.getInstance();
		instance = this;
		running = true;
		pendingKey = 8888;
		screenHeight = 208;
		screenWidth = 176;
		tileRows = screenHeight / tileSize;
		tileCols = screenWidth / tileSize;
		new Thread(this).start();
	}

	/**
	 * Builds itemNames[i][1] from columns 1 to 6 of itemStats[i], pairing each even column's
	 * amount with the stat name whose index sits in the column before it. For row 0 (10, 300, 11,
	 * 150, then 0) the result is "魅力300 智力150 ". Uses the shared loopIndex field.
	 */
	void buildItemDesc(int i) {
		itemNames[i][1] = "";
		loopIndex = 1;
		while (loopIndex < itemStats[i].length) {
			// Stops at the first zero, so a row with fewer than three pairs ends its description
			// there; a zero amount also ends it.
			if (itemStats[i][loopIndex] == 0) {
				return;
			}
			// Only even columns hold amounts. The odd column just before each one is read as that
			// amount's stat index.
			if (loopIndex % 2 == 0) {
				itemNames[i][1] = new StringBuffer().append(itemNames[i][1])
						.append(statNames[itemStats[i][loopIndex - 1]])
						.append(itemStats[i][loopIndex])
						.append(" ").toString();
			}
			loopIndex++;
		}
	}

	/**
	 * Rows 0-7 are hair styles and match hairSlots. Rows 8-14 are tops and bottoms at 8 + cloth
	 * slot, rows 15-20 are lower items at 15 + shoe slot, and rows 21-23 are the services of the
	 * show company. statNames indices match playerStats. Index 0 holds the player name and index 1
	 * the ending title.
	 */
	void initItemData() {
		statNames[0] = "";
		statNames[6] = "心情";
		statNames[7] = "体力";
		statNames[8] = "成绩";
		statNames[9] = "金钱";
		statNames[10] = "魅力";
		statNames[11] = "智力";
		statNames[12] = "名气";
		statNames[13] = "力量";
		statNames[14] = "情感";
		statNames[15] = "体重";
		statNames[16] = "表演";
		statNames[17] = "形体";
		statNames[18] = "舞蹈";
		itemNames[0][0] = "学生发型";
		// Column 0 is the price, in the same units as playerStats[9], the money stat.
		itemStats[0][0] = 188;
		itemStats[0][1] = 10;
		itemStats[0][2] = 300;
		itemStats[0][3] = 11;
		itemStats[0][4] = 150;
		itemNames[1][0] = "原来的发型";
		// This row has a price but no stat pairs, so its description stays empty; the hair shop
		// shows a fixed question for index 1 instead.
		itemStats[1][0] = 20;
		itemNames[2][0] = "天使发型";
		itemStats[2][0] = 299;
		itemStats[2][1] = 10;
		itemStats[2][2] = 350;
		itemStats[2][3] = 14;
		itemStats[2][4] = 180;
		itemNames[3][0] = "魅力诱惑";
		itemStats[3][0] = 318;
		itemStats[3][1] = 10;
		itemStats[3][2] = 500;
		itemStats[3][3] = 13;
		itemStats[3][4] = 180;
		itemNames[4][0] = "可爱发型";
		itemStats[4][0] = 448;
		itemStats[4][1] = 10;
		itemStats[4][2] = 420;
		itemStats[4][3] = 18;
		itemStats[4][4] = 100;
		itemNames[5][0] = "魅力淑女";
		itemStats[5][0] = 716;
		itemStats[5][1] = 12;
		itemStats[5][2] = 450;
		itemStats[5][3] = 14;
		itemStats[5][4] = 110;
		itemStats[5][5] = 11;
		itemStats[5][6] = 110;
		itemNames[6][0] = "现代流行";
		itemStats[6][0] = 788;
		itemStats[6][1] = 10;
		itemStats[6][2] = 488;
		itemStats[6][3] = 13;
		itemStats[6][4] = 100;
		itemStats[6][5] = 11;
		itemStats[6][6] = 100;
		itemNames[7][0] = "青春活力";
		itemStats[7][0] = 788;
		itemStats[7][1] = 12;
		itemStats[7][2] = 488;
		itemStats[7][3] = 16;
		itemStats[7][4] = 120;
		itemStats[7][5] = 17;
		itemStats[7][6] = 120;
		// Row 8 stands for cloth slot 0, which is worn at the start. Its stats are all zero, so
		// putting it on or taking it off through applyItemStats changes nothing.
		itemNames[8][0] = "";
		itemNames[9][0] = "";
		itemStats[9][0] = 499;
		itemStats[9][1] = 10;
		itemStats[9][2] = 600;
		itemStats[9][3] = 13;
		itemStats[9][4] = 200;
		itemStats[9][5] = 11;
		itemStats[9][6] = 200;
		itemNames[10][0] = "";
		itemStats[10][0] = 599;
		itemStats[10][1] = 10;
		itemStats[10][2] = 610;
		itemStats[10][3] = 12;
		itemStats[10][4] = 600;
		itemStats[10][5] = 14;
		itemStats[10][6] = 230;
		itemNames[11][0] = "";
		itemStats[11][0] = 666;
		itemStats[11][1] = 11;
		itemStats[11][2] = 200;
		itemStats[11][3] = 12;
		itemStats[11][4] = 620;
		itemStats[11][5] = 13;
		itemStats[11][6] = 200;
		itemNames[12][0] = "";
		itemStats[12][0] = 999;
		itemStats[12][1] = 10;
		itemStats[12][2] = 888;
		itemStats[12][3] = 12;
		itemStats[12][4] = 888;
		itemStats[12][5] = 18;
		itemStats[12][6] = 288;
		itemNames[13][0] = "";
		itemStats[13][0] = 888;
		itemStats[13][1] = 10;
		itemStats[13][2] = 600;
		itemStats[13][3] = 14;
		itemStats[13][4] = 200;
		itemStats[13][5] = 16;
		itemStats[13][6] = 200;
		itemNames[14][0] = "";
		itemStats[14][0] = 888;
		itemStats[14][1] = 16;
		itemStats[14][2] = 180;
		itemStats[14][3] = 17;
		itemStats[14][4] = 180;
		itemStats[14][5] = 18;
		itemStats[14][6] = 180;
		itemNames[15][0] = "";
		itemStats[15][0] = 488;
		itemStats[15][1] = 10;
		itemStats[15][2] = 800;
		itemStats[15][3] = 11;
		itemStats[15][4] = 200;
		itemStats[15][5] = 13;
		itemStats[15][6] = 200;
		itemNames[16][0] = "";
		itemStats[16][0] = 568;
		itemStats[16][1] = 10;
		itemStats[16][2] = 800;
		itemStats[16][3] = 12;
		itemStats[16][4] = 800;
		itemStats[16][5] = 14;
		itemStats[16][6] = 200;
		itemNames[17][0] = "";
		itemStats[17][0] = 888;
		itemStats[17][1] = 16;
		itemStats[17][2] = 140;
		itemStats[17][3] = 17;
		itemStats[17][4] = 140;
		itemStats[17][5] = 18;
		itemStats[17][6] = 140;
		itemNames[18][0] = "";
		itemStats[18][0] = 988;
		itemStats[18][1] = 10;
		itemStats[18][2] = 888;
		itemStats[18][3] = 12;
		itemStats[18][4] = 888;
		itemStats[18][5] = 18;
		itemStats[18][6] = 200;
		itemNames[19][0] = "";
		itemStats[19][0] = 888;
		itemStats[19][1] = 11;
		itemStats[19][2] = 130;
		itemStats[19][3] = 13;
		itemStats[19][4] = 130;
		itemStats[19][5] = 16;
		itemStats[19][6] = 160;
		itemNames[20][0] = "";
		itemStats[20][0] = 888;
		itemStats[20][1] = 10;
		itemStats[20][2] = 600;
		itemStats[20][3] = 12;
		itemStats[20][4] = 600;
		itemStats[20][5] = 17;
		itemStats[20][6] = 160;
		itemNames[21][0] = "歌唱表演";
		itemNames[21][1] = "增加魅力";
		itemStats[21][0] = 200;
		itemStats[21][1] = 40;
		itemNames[22][0] = "舞蹈表演";
		itemNames[22][1] = "培养魅力和名气";
		itemStats[22][0] = 350;
		itemStats[22][1] = 70;
		itemNames[23][0] = "影视演出";
		itemNames[23][1] = "增加名气";
		itemStats[23][0] = 500;
		itemStats[23][1] = 100;
		// Only rows 0 to 20 get generated descriptions; rows 21 to 23 keep the texts set above.
		tempCount = 0;
		while (tempCount < 21) {
			buildItemDesc(tempCount);
			tempCount++;
		}
	}

	/**
	 * Sets up a new game: the player at location 5, hair 1 and cloth 0 worn, no lower item, the
	 * starting stats, the shop and wardrobe slots, and the activity table. It runs during the
	 * splash and again when a new game starts from the main menu, and so it also resets the shop
	 * prices written into eventStats.
	 */
	void initStatData() {
		// Location 5 is the home. The map starts there, and every activity returns the player
		// there.
		playerStats[0] = 5;
		playerStats[1] = 0;
		playerStats[2] = 1;
		playerStats[3] = 0;
		// -1 means no lower item is worn; drawPlayerAvatar and the wardrobe both test for it.
		playerStats[4] = -1;
		playerStats[5] = 0;
		playerStats[6] = 90;
		playerStats[7] = 99;
		playerStats[8] = 90;
		playerStats[9] = 3000;
		playerStats[10] = 10;
		playerStats[11] = 20;
		playerStats[12] = 10;
		playerStats[13] = 30;
		playerStats[14] = 15;
		// Weight is kept in units where 200 makes one displayed unit, so 9200 shows as 46.
		playerStats[15] = 9200;
		playerStats[16] = 8;
		playerStats[17] = 8;
		playerStats[18] = 8;

		playerStats[19] = 0;
		playerStats[20] = 0;
		playerStats[21] = 0;
		playerStats[22] = 0;
		// Hair 1 is worn (-1), matching playerStats[2] = 1. Hairstyles 0, 2, 3 and 4 are on sale,
		// and 5 to 7 are not offered.
		hairSlots[0] = 1;
		hairSlots[1] = -1;
		hairSlots[2] = 1;
		hairSlots[3] = 1;
		hairSlots[4] = 1;
		hairSlots[5] = 0;
		hairSlots[6] = 0;
		hairSlots[7] = 0;
		// Cloth 0 is worn, 1 to 3 are on sale and 4 to 6 are not offered. Of the lower items, 0
		// and 1 are on sale.
		clothSlots[0] = -1;
		clothSlots[1] = 1;
		clothSlots[2] = 1;
		clothSlots[3] = 1;
		clothSlots[4] = 0;
		clothSlots[5] = 0;
		clothSlots[6] = 0;
		shoeSlots[0] = 1;
		shoeSlots[1] = 1;
		shoeSlots[2] = 0;
		shoeSlots[3] = 0;
		shoeSlots[4] = 0;
		shoeSlots[5] = 0;
		// There is one event row per location option. Column 0 is the location (0-based), 1 the
		// option, 2 the wheel picture or -1, and 5 the days taken. Columns 6-18 are stat changes
		// in statNames order, and 19 and up are extras added at the end. findEventRow matches on
		// columns 0 and 1.
		int row = 0;
		eventStats[row][0] = 0;
		eventStats[row][1] = 0;
		// Column 2 indexes wheelImages, the picture shown in the middle of the wheel during the
		// event.
		eventStats[row][2] = 15;
		eventStats[row][3] = 0;
		eventStats[row][4] = 0;
		eventStats[row][5] = 2;
		eventStats[row][6] = -3;
		eventStats[row][7] = -4;
		eventStats[row][8] = -3;
		// Base pay. paintEventGame adds strength / 4 for this row, intelligence / 7 for row 1, and
		// a fame and skills bonus for row 2.
		eventStats[row][9] = 20;
		eventStats[row][10] = 0;
		eventStats[row][11] = 0;
		eventStats[row][12] = 0;
		eventStats[row][13] = 5;
		eventStats[row][14] = 0;
		eventStats[row][15] = 0;
		eventStats[row][16] = 0;
		eventStats[row][17] = 0;
		eventStats[row][18] = 0;

		int row1 = 1;
		eventStats[row1][0] = 0;
		eventStats[row1][1] = 1;
		eventStats[row1][2] = 13;
		eventStats[row1][3] = 0;
		eventStats[row1][4] = 0;
		eventStats[row1][5] = 3;
		eventStats[row1][6] = -3;
		eventStats[row1][7] = -3;
		eventStats[row1][8] = 1;
		eventStats[row1][9] = 25;
		eventStats[row1][10] = 0;
		eventStats[row1][11] = 5;
		eventStats[row1][12] = 0;
		eventStats[row1][13] = 0;
		eventStats[row1][14] = 0;
		eventStats[row1][15] = 30;
		eventStats[row1][16] = 0;
		eventStats[row1][17] = 0;
		eventStats[row1][18] = 0;
		int row2 = 2;
		eventStats[row2][0] = 0;
		eventStats[row2][1] = 2;
		eventStats[row2][2] = 5;
		eventStats[row2][3] = 0;
		eventStats[row2][4] = 0;
		eventStats[row2][5] = 3;
		eventStats[row2][6] = -2;
		eventStats[row2][7] = -5;
		eventStats[row2][8] = -5;
		eventStats[row2][9] = 30;
		eventStats[row2][10] = 0;
		eventStats[row2][11] = 0;
		eventStats[row2][12] = 2;
		eventStats[row2][13] = 0;
		eventStats[row2][14] = 0;
		eventStats[row2][15] = 20;
		eventStats[row2][16] = 0;
		eventStats[row2][17] = 0;
		eventStats[row2][18] = 0;
		int row3 = 3;
		eventStats[row3][0] = 0;
		eventStats[row3][1] = 3;
		eventStats[row3][2] = 3;
		eventStats[row3][3] = 0;
		eventStats[row3][4] = 0;
		eventStats[row3][5] = 2;
		eventStats[row3][6] = 4;
		eventStats[row3][7] = -4;
		eventStats[row3][8] = -4;
		eventStats[row3][9] = 0;
		eventStats[row3][10] = 1;
		eventStats[row3][11] = 0;
		eventStats[row3][12] = 3;
		eventStats[row3][13] = 0;
		eventStats[row3][14] = 4;
		eventStats[row3][15] = 5;
		eventStats[row3][16] = 0;
		eventStats[row3][17] = 0;
		eventStats[row3][18] = 0;
		int row4 = 4;
		eventStats[row4][0] = 1;
		eventStats[row4][1] = 0;
		// -1 shows the player's avatar in the wheel instead of a picture. This is the hair salon
		// row, whose money column is set when a hairstyle is bought.
		eventStats[row4][2] = -1;
		eventStats[row4][3] = 0;
		eventStats[row4][4] = 0;
		eventStats[row4][5] = 1;
		eventStats[row4][6] = 3;
		eventStats[row4][7] = -3;
		eventStats[row4][8] = -4;
		eventStats[row4][9] = 0;
		eventStats[row4][10] = 0;
		eventStats[row4][11] = 0;
		eventStats[row4][12] = 0;
		eventStats[row4][13] = 0;
		eventStats[row4][14] = 0;
		eventStats[row4][15] = 10;
		eventStats[row4][16] = 0;
		eventStats[row4][17] = 0;
		eventStats[row4][18] = 0;
		int row5 = 5;
		eventStats[row5][0] = 1;
		eventStats[row5][1] = 1;
		eventStats[row5][2] = 0;
		eventStats[row5][3] = 0;
		eventStats[row5][4] = 0;
		eventStats[row5][5] = 2;
		eventStats[row5][6] = 3;
		eventStats[row5][7] = -2;
		eventStats[row5][8] = -4;
		// The beauty treatment's fixed cost. paintStageMenu confirms only when money plus this
		// value is at least 0.
		eventStats[row5][9] = -300;
		eventStats[row5][10] = 55;
		eventStats[row5][11] = 0;
		eventStats[row5][12] = 0;
		eventStats[row5][13] = 0;
		eventStats[row5][14] = 0;
		eventStats[row5][15] = 15;
		eventStats[row5][16] = 0;
		eventStats[row5][17] = 0;
		eventStats[row5][18] = 0;
		int row6 = 6;
		eventStats[row6][0] = 1;
		eventStats[row6][1] = 2;
		eventStats[row6][2] = 8;
		eventStats[row6][3] = 0;
		eventStats[row6][4] = 0;
		eventStats[row6][5] = 1;
		eventStats[row6][6] = 3;
		eventStats[row6][7] = -4;
		eventStats[row6][8] = -4;
		eventStats[row6][9] = 0;
		eventStats[row6][10] = 0;
		eventStats[row6][11] = 0;
		eventStats[row6][12] = 0;
		eventStats[row6][13] = 0;
		eventStats[row6][14] = 0;
		eventStats[row6][15] = 12;
		eventStats[row6][16] = 0;
		eventStats[row6][17] = 0;
		eventStats[row6][18] = 0;
		int row7 = 7;
		eventStats[row7][0] = 1;
		eventStats[row7][1] = 3;
		eventStats[row7][2] = 8;
		eventStats[row7][3] = 0;
		eventStats[row7][4] = 0;
		eventStats[row7][5] = 1;
		eventStats[row7][6] = 2;
		eventStats[row7][7] = -3;
		eventStats[row7][8] = -4;
		eventStats[row7][9] = 0;
		eventStats[row7][10] = 0;
		eventStats[row7][11] = 0;
		eventStats[row7][12] = 0;
		eventStats[row7][13] = 0;
		eventStats[row7][14] = 0;
		eventStats[row7][15] = 13;
		eventStats[row7][16] = 0;
		eventStats[row7][17] = 0;
		eventStats[row7][18] = 0;
		int row8 = 8;
		eventStats[row8][0] = 1;
		eventStats[row8][1] = 4;
		eventStats[row8][2] = 4;
		eventStats[row8][3] = 0;
		eventStats[row8][4] = 0;
		eventStats[row8][5] = 1;
		// The buffet row restores 30 mood and 30 stamina; both are capped at 100 when applied.
		eventStats[row8][6] = 30;
		eventStats[row8][7] = 30;
		eventStats[row8][8] = -3;
		eventStats[row8][9] = -80;
		eventStats[row8][10] = 0;
		eventStats[row8][11] = 0;
		eventStats[row8][12] = 0;
		eventStats[row8][13] = 0;
		eventStats[row8][14] = 0;
		eventStats[row8][15] = 100;
		eventStats[row8][16] = 0;
		eventStats[row8][17] = 0;
		eventStats[row8][18] = 0;
		int row9 = 9;
		// Row 9 is the performance company's first option, which opens paintShopShows. That shop
		// writes the show's price into column 9 and its fame into column 12 of this row before the
		// event.
		eventStats[row9][0] = 2;
		eventStats[row9][1] = 0;
		eventStats[row9][2] = 14;
		eventStats[row9][3] = 0;
		eventStats[row9][4] = 0;
		eventStats[row9][5] = 5;
		eventStats[row9][6] = -1;
		eventStats[row9][7] = -3;
		eventStats[row9][8] = -3;
		eventStats[row9][9] = 0;
		eventStats[row9][10] = 0;
		eventStats[row9][11] = 0;
		eventStats[row9][12] = 0;
		eventStats[row9][13] = 0;
		eventStats[row9][14] = 0;
		eventStats[row9][15] = 20;
		eventStats[row9][16] = 0;
		eventStats[row9][17] = 0;
		eventStats[row9][18] = 0;
		int row10 = 10;
		eventStats[row10][0] = 2;
		eventStats[row10][1] = 1;
		eventStats[row10][2] = 6;
		eventStats[row10][3] = 0;
		eventStats[row10][4] = 0;
		eventStats[row10][5] = 2;
		eventStats[row10][6] = -1;
		eventStats[row10][7] = -2;
		eventStats[row10][8] = -3;
		// Fixed cost of 150 and a fixed fame gain of 40 for the second show option, which runs
		// directly without a shop.
		eventStats[row10][9] = -150;
		eventStats[row10][10] = 0;
		eventStats[row10][11] = 0;
		eventStats[row10][12] = 40;
		eventStats[row10][13] = 0;
		eventStats[row10][14] = 0;
		eventStats[row10][15] = 20;
		eventStats[row10][16] = 0;
		eventStats[row10][17] = 0;
		eventStats[row10][18] = 0;
		int row11 = 11;
		eventStats[row11][0] = 3;
		eventStats[row11][1] = 0;
		eventStats[row11][2] = 12;
		eventStats[row11][3] = 0;
		eventStats[row11][4] = 0;
		eventStats[row11][5] = 3;
		eventStats[row11][6] = -3;
		eventStats[row11][7] = -3;
		eventStats[row11][8] = 15;
		eventStats[row11][9] = 0;
		eventStats[row11][10] = 1;
		eventStats[row11][11] = 5;
		eventStats[row11][12] = 1;
		eventStats[row11][13] = 0;
		eventStats[row11][14] = 2;
		eventStats[row11][15] = 20;
		eventStats[row11][16] = 0;
		eventStats[row11][17] = 0;
		eventStats[row11][18] = 0;
		int row12 = 12;
		eventStats[row12][0] = 3;
		eventStats[row12][1] = 1;
		eventStats[row12][2] = 9;
		eventStats[row12][3] = 0;
		eventStats[row12][4] = 0;
		eventStats[row12][5] = 2;
		eventStats[row12][6] = -1;
		eventStats[row12][7] = -1;
		eventStats[row12][8] = -2;
		eventStats[row12][9] = 0;
		eventStats[row12][10] = 1;
		eventStats[row12][11] = 0;
		eventStats[row12][12] = 0;
		eventStats[row12][13] = 0;
		eventStats[row12][14] = 1;
		eventStats[row12][15] = 20;
		eventStats[row12][16] = 15;
		eventStats[row12][17] = 0;
		eventStats[row12][18] = 0;

		int row13 = 13;
		eventStats[row13][0] = 3;
		eventStats[row13][1] = 2;
		eventStats[row13][2] = 5;
		eventStats[row13][3] = 0;
		eventStats[row13][4] = 0;
		eventStats[row13][5] = 2;
		eventStats[row13][6] = -1;
		eventStats[row13][7] = -1;
		eventStats[row13][8] = -2;
		eventStats[row13][9] = 0;
		eventStats[row13][10] = 1;
		eventStats[row13][11] = 1;
		eventStats[row13][12] = 0;
		eventStats[row13][13] = 0;
		eventStats[row13][14] = 0;
		eventStats[row13][15] = 20;
		eventStats[row13][16] = 0;
		eventStats[row13][17] = 15;
		eventStats[row13][18] = 0;
		int row14 = 14;
		eventStats[row14][0] = 3;
		eventStats[row14][1] = 3;
		eventStats[row14][2] = 2;
		eventStats[row14][3] = 0;
		eventStats[row14][4] = 0;
		eventStats[row14][5] = 2;
		eventStats[row14][6] = -1;
		eventStats[row14][7] = -1;
		eventStats[row14][8] = -2;
		eventStats[row14][9] = 0;
		eventStats[row14][10] = 1;
		eventStats[row14][11] = 0;
		eventStats[row14][12] = 0;
		eventStats[row14][13] = 1;
		eventStats[row14][14] = 0;
		eventStats[row14][15] = -50;
		eventStats[row14][16] = 0;
		eventStats[row14][17] = 0;
		eventStats[row14][18] = 15;
		int row15 = 15;
		eventStats[row15][0] = 3;
		eventStats[row15][1] = 4;
		eventStats[row15][2] = 11;
		eventStats[row15][3] = 0;
		eventStats[row15][4] = 0;
		eventStats[row15][5] = 1;
		eventStats[row15][6] = -1;
		eventStats[row15][7] = -4;
		eventStats[row15][8] = -2;
		eventStats[row15][9] = -50;
		eventStats[row15][10] = 1;
		eventStats[row15][11] = 0;
		eventStats[row15][12] = 0;
		eventStats[row15][13] = 2;
		eventStats[row15][14] = 0;
		// Exercise lowers weight by 300, which is 1.5 displayed units.
		eventStats[row15][15] = -300;
		eventStats[row15][16] = 0;
		eventStats[row15][17] = 0;
		eventStats[row15][18] = 0;
		int row16 = 16;
		eventStats[row16][0] = 4;
		eventStats[row16][1] = 0;
		eventStats[row16][2] = 10;
		eventStats[row16][3] = 0;
		eventStats[row16][4] = 0;
		eventStats[row16][5] = 1;
		eventStats[row16][6] = 0;
		eventStats[row16][7] = 10;
		eventStats[row16][8] = -3;
		eventStats[row16][9] = 0;
		eventStats[row16][10] = -1;
		eventStats[row16][11] = -1;
		eventStats[row16][12] = 0;
		eventStats[row16][13] = -1;
		eventStats[row16][14] = 0;
		// Sleeping adds 120 to weight.
		eventStats[row16][15] = 120;
		eventStats[row16][16] = 0;
		eventStats[row16][17] = 0;
		eventStats[row16][18] = 0;
		int row17 = 17;
		eventStats[row17][0] = 4;
		eventStats[row17][1] = 1;
		eventStats[row17][2] = 1;
		eventStats[row17][3] = 0;
		eventStats[row17][4] = 0;
		eventStats[row17][5] = 2;
		eventStats[row17][6] = 8;
		eventStats[row17][7] = -1;
		eventStats[row17][8] = -2;
		eventStats[row17][9] = -15;
		eventStats[row17][10] = 0;
		eventStats[row17][11] = 2;
		eventStats[row17][12] = 2;
		eventStats[row17][13] = 0;
		eventStats[row17][14] = 4;
		eventStats[row17][15] = 40;
		eventStats[row17][16] = 0;
		eventStats[row17][17] = 0;
		eventStats[row17][18] = 0;
		int row18 = 18;
		// The prayer row. When its event ends, paintEventGame saves progress.
		eventStats[row18][0] = 4;
		eventStats[row18][1] = 2;
		eventStats[row18][2] = 7;
		eventStats[row18][3] = 0;
		eventStats[row18][4] = 0;
		eventStats[row18][5] = 1;
		eventStats[row18][6] = 1;
		eventStats[row18][7] = 1;
		eventStats[row18][8] = 1;
		eventStats[row18][9] = 0;
		eventStats[row18][10] = 1;
		eventStats[row18][11] = 1;
		eventStats[row18][12] = 1;
		eventStats[row18][13] = 1;
		eventStats[row18][14] = 1;
		eventStats[row18][15] = 0;
		eventStats[row18][16] = 0;
		eventStats[row18][17] = 0;
		eventStats[row18][18] = 0;

	}

	/**
	 * All drawing and game logic run from here. The frame thread triggers it through repaintFrame.
	 */
	protected void paint(Graphics g) {
		paintFrame(g);
	}

	/**
	 * Fills the item tables first, then loops until running is false. Each pass paints one frame
	 * and sleeps so that frames start about 139 ms apart; an exception in a frame is printed and
	 * the loop goes on.
	 */
	public void run() {
		initItemData();
		screenState = 0;
		stateStep = 0;
		while (running) {
			try {
				repaintFrame();
				// The sleep is 139 ms minus the time since the previous wake-up, so a frame that
				// took 40 ms sleeps 99 ms. A frame of 139 ms or more still sleeps 20 ms. The first
				// pass, with lastFrameTime still 0, takes this 20 ms path.
				frameDelay = 139L - (System.currentTimeMillis() - lastFrameTime);
				if (frameDelay <= 0L) {
					frameDelay = 20L;
				}
				Thread.sleep(frameDelay);
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Once the loop ends, this thread destroys the midlet.
		if (GameMidlet.instance != null) {
			GameMidlet.instance.destroyApp(true);
		}
	}

	/**
	 * serviceRepaints blocks until paint has run, so each loop pass finishes one full frame of
	 * logic before the thread sleeps.
	 */
	private void repaintFrame() {
		repaint();
		serviceRepaints();
	}

	/**
	 * Draws the current screen, then the stage overlay, then any dialog. While a dialog is open
	 * the key is moved into savedKey before the screen runs, so the screen sees no key; it is
	 * handed back to the dialog afterwards.
	 */
	private void paintFrame(Graphics g) {
		if (dialogActive) {
			savedKey = pendingKey;
			pendingKey = 8888;
		}
		switch (screenState) {
		case 0:
			paintLogo(g);
			break;
		case 1:
			paintMainMenu(g);
			break;
		case 2:
			paintGameScreen(g);
			break;
		}
		// The overlay is drawn after the screen so that it covers it.
		if (overlayActive) {
			stages[stageIndex].paint(this, g);
		}
		// Restores the key only if one was held back. updateDialog then uses it up before
		// paintDialog draws.
		if (dialogActive) {
			if (savedKey != 8888) {
				pendingKey = savedKey;
			}
			updateDialog();
			paintDialog(g);
			savedKey = 8888;
		}
	}

	/**
	 * Splash and loading sequence, one step per frame. Step 0 shows the first logo; step 1 shows
	 * the second while stats, UI images and stages load; step 2 shows the title while the title
	 * images load; step 3 loads the body and wheel images and switches to the main menu.
	 */
	private void paintLogo(Graphics g) {

		// The post-increment moves to the next step on the next frame, whatever this step does.
		switch (stateStep++) {
		case 0:
			try {
				System.gc();
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				logoImage = Image.createImage("/logo1.png");
				g.drawImage(logoImage, screenWidth - logoImage.getWidth() >> 1,
						screenHeight - logoImage.getHeight() >> 1,
						Graphics.TOP | Graphics.LEFT);
				splashStartTime = System.currentTimeMillis();
			} catch (Exception e) {
			}
			break;

		// splashStartTime is reset before loading, and the step then sleeps until 3 s after that
		// point. Each logo therefore stays at least 3 s, load time included; a load slower than 3
		// s adds no further wait.
		case 1:
			try {
				splashStartTime = System.currentTimeMillis();
				initStatData();
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				logoImage = Image.createImage("/logo2.png");
				g.drawImage(logoImage, screenWidth - logoImage.getWidth() >> 1,
						screenHeight - logoImage.getHeight() >> 1,
						Graphics.TOP | Graphics.LEFT);
				// If loading took 1200 ms, the sleep is 1800 ms.
				if (3000L - (System.currentTimeMillis() - splashStartTime) > 0L)
					Thread.sleep(3000L
							- (System.currentTimeMillis() - splashStartTime));
				splashStartTime = System.currentTimeMillis();
				System.gc();
				loadUiImages();
				loadStages(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// The title images must load in this step before they are drawn. logoImage is dropped here
		// to free memory once both logos have been shown.
		case 2:
			try {
				loadTitleImages();
				if (3000L - (System.currentTimeMillis() - splashStartTime) > 0L)
					Thread.sleep(3000L
							- (System.currentTimeMillis() - splashStartTime));
				splashStartTime = System.currentTimeMillis();
				logoImage = null;
				System.gc();
				g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(titleBottomImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// The last loading step. Setting stateStep to 0, after the increment has already happened,
		// starts the main menu at its list.
		case 3:
			try {
				loadBodyImages();
				loadWheelImages();
				if (3000L - (System.currentTimeMillis() - splashStartTime) > 0L)
					Thread.sleep(3000L
							- (System.currentTimeMillis() - splashStartTime));
				screenState = 1;
				stateStep = 0;
				menuIndex = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Main menu. Step 0 draws the five items and handles keys. Select or the left soft key sets
	 * stateStep to the item's index + 1, and the next frame runs that item.
	 */
	private void paintMainMenu(Graphics g) {
		switch (stateStep) {
		// 菜单选项
		case 0:
			// 绘制背景
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// 设置裁剪区域
			g.setClip(0, 0, screenWidth, screenHeight);
			useSmallFont(g);
			// 绘制菜单项
			loopIndex = 0;
			while (loopIndex < 5) {
				// 绘制菜单框体
				g.drawImage(boardImage, 73, 38 + loopIndex * 29,
						Graphics.TOP | Graphics.LEFT);
				// 对应选项绘制
				if (loopIndex == menuIndex) {
					// The selected item is drawn in white and the others in the gold text colour,
					// all with the same shadow.
					drawShadowText(g, mainMenuItems[loopIndex], 92, 42
							+ loopIndex * 29, 0xffffff, 7884831,
							Graphics.TOP | Graphics.LEFT);
				} else {
					drawShadowText(g, mainMenuItems[loopIndex], 92, 42
							+ loopIndex * 29, 16765271, 7884831,
							Graphics.TOP | Graphics.LEFT);
				}
				loopIndex++;
			}
			/* 处理按键逻辑 */
			switch (pendingKey) {
			// The left soft key acts as select in this menu.
			case keySoftLeft:
			case keySelect:
				stateStep = menuIndex + 1;
				pendingKey = 8888;
				break;
			// Up and down wrap around between the first and fifth items.
			case keyDown:
				if (menuIndex < 4) {
					menuIndex = (byte) (menuIndex + 1);
				} else {
					menuIndex = 0;
				}
				pendingKey = 8888;
				break;
			case keyUp:
				if (menuIndex > 0) {
					menuIndex = (byte) (menuIndex - 1);
				} else {
					menuIndex = 4;
				}
				pendingKey = 8888;
				break;
			}
			break;

		// Resets the stats and hands the display to the midlet's newGameScreen. stateStep 6 has no
		// case in this switch.
		case 1:
			initStatData();
			stateStep = 6;
			Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.instance.newGameScreen);
			break;

		// loadProgress returns 0 only when there is no save; it then shows a notice, and the menu
		// returns to its list. After a successful load it has already switched to the game screen.
		case 2:
			if (loadProgress() == 0)
				stateStep = 0;
			break;

		case 3:
			if (paintTextPage(g, gameIntro, 1) != 0)
				stateStep = 0;
			break;

		case 4:
			if (paintTextPage(g, creatorCredits, 1) != 0)
				stateStep = 0;
			break;

		// Ends the frame loop; run() then destroys the midlet.
		case 5:
			running = false;
			break;
		}
	}

	/**
	 * Draws one page of a long text over a framed background and handles the paging keys. Returns
	 * 1 when the right soft key is pressed and 0 otherwise. Mode 1 adds the page and back key
	 * hints; mode 0 adds the NPC picture and a blinking heart.
	 */
	byte paintTextPage(Graphics g, String text, int mode) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(242, 233, 192);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		//硬编码屏幕参数
		int lineLimit = 10;
		int textY = 17;
		int textX = 15;
		// 设置裁剪区域
		g.setClip(0, 0, screenWidth, screenHeight);
		// 绘制白色背景
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// 绘制边框
		drawTileBox(g, 0, 0, 11, 13, 0);
		// 绘制文本。
		g.setClip(0, 0, screenWidth, screenHeight);
		useSmallFont(g);
		int lineCount = 0;
		int colCount = 0;
		int pos;
		// 文字查找结束位置
		for (pos = 0; pos < text.length() && lineCount / lineLimit < pageIndex; pos++) {
			if (++colCount >= 12 || text.charAt(pos) == '\n') {
				lineCount++;
				colCount = 0;
			}
			// Mirrors drawWrappedText, which also restarts its character count at '&'.
			if (text.charAt(pos) == '&') {
				colCount = 0;
			}
		}
		// 文本绘制
		if (pos < text.length()) {
			drawWrappedText(g, text, textX, textY, pos, lineLimit, 12, 20592, 0xffffff);
		} else {
			pageIndex--;
		}
		// 按键处理
		switch (pendingKey) {
		case keySoftLeft:
		case keyDown:
		case keySelect:
			if (pos < text.length()) {
				pageIndex++;
			}
			break;
		case keyUp:
			if (pageIndex > 0) {
				pageIndex--;
			}
			break;
		// Back resets the page, so the next text opens at its start.
		case keySoftRight:
			pendingKey = 8888;
			pageIndex = 0;
			return 1;
		}
		pendingKey = 8888;
		// The key hints are cut from barImage by clipping; each setClip exposes one 21 by 23
		// piece.
		if (mode == 1) {
			// 绘制按键提示
			g.setClip(5, 181, 21, 23);
			g.drawImage(barImage, -31, 181,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(26, 181, 21, 23);
			g.drawImage(barImage, -60, 181,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(129, 181, 21, 23);
			g.drawImage(barImage, 93, 181,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(150, 181, 21, 23);
			g.drawImage(barImage, 64, 181,
					Graphics.TOP | Graphics.LEFT);
			// 按键功能提示文本
			g.setColor(0);
			useSmallFont(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			drawShadowText(g, "翻页", 16, 186, 7880720, 0xffffff,
					Graphics.TOP | Graphics.LEFT);
			drawShadowText(g, "返回", 139, 186, 7880720, 0xffffff,
					Graphics.TOP | Graphics.LEFT);
		}
		// 动画
		if (mode == 0) {
			// Mode 0 is used by the contest pages. The NPC strip is clipped to one 44 by 60 frame,
			// and the heart blinks by switching between two frames.
			g.setClip(60, 12, 44, 60);
			g.drawImage(npcImage, -28, 12,
					Graphics.TOP | Graphics.LEFT);
			flickerFrame = (byte) ((flickerFrame + 1) % 2);
			g.setClip(139, 181, 0xf, 0xe);
			g.drawImage(heartImage, 79 - 15
					* flickerFrame, 181, Graphics.TOP | Graphics.LEFT);
		}
		return 0;
	}

	/**
	 * Picks the game sub-screen by stateStep. Values without a case draw nothing.
	 */
	private void paintGameScreen(Graphics graphics) {
		switch (stateStep) {
		case 0:
			paintCityMap(graphics, 0);
			break;
		case 1:
			paintShopCloth(graphics);
			break;
		case 2:
			paintShopHair(graphics);
			break;
		case 3:
			paintShopShoes(graphics);
			break;
		case 4:
			paintShopShows(graphics);
			break;
		case 5:
			paintStageMenu(graphics);
			break;
		case 6:
			paintPauseMenu(graphics);
			break;
		case 7:
			paintInventory(graphics);
			break;
		case 8:
			paintEventGame(graphics);
			break;
		case 10:
			paintContest(graphics);
			break;
		}
	}

	/**
	 * Contest sequence driven by eventStep. paintTextPage returns nonzero when the right soft key
	 * is pressed, and that advances the step.
	 */
	void paintContest(Graphics g) {
		switch (eventStep) {
		case 0:
			if (paintTextPage(g, contestTexts[0], 0) != 0)
				eventStep++;
			break;
		case 1:
		case 3:
		case 5:
			// eventStep 1, 3 and 5 map to texts 1, 2 and 3. When the page is closed, the round's
			// score is computed and contestText is set to the pass or fail message.
			if (paintTextPage(g, contestTexts[1 + eventStep / 2], 0) != 0) {
				contestText = "恭喜你顺利过关！";
				switch (eventStep) {
				case 1:
					// Round 1 averages four parts, each capped at 100: charm / 20, intelligence /
					// 7, strength / 6 and emotion / 7. With charm 1600, intelligence 700, strength
					// 600 and emotion 560 the parts are 80, 100, 100 and 80, and the score is 90.
					tempSize = playerStats[10] / 20;
					if (tempSize > 100)
						tempSize = 100;
					contestScore = tempSize;
					tempSize = playerStats[11] / 7;
					if (tempSize > 100)
						tempSize = 100;
					contestScore += tempSize;
					tempSize = playerStats[13] / 6;
					if (tempSize > 100)
						tempSize = 100;
					contestScore += tempSize;
					tempSize = playerStats[14] / 7;
					if (tempSize > 100)
						tempSize = 100;
					contestScore += tempSize;
					contestScore /= 4;
					// If charm is under 800 or any of the other three is under 400, a quarter is
					// taken off, so 90 becomes 68. A score below 60 fails.
					if (playerStats[10] < 800 || playerStats[11] < 400
							|| playerStats[13] < 400 || playerStats[14] < 400) {
						contestScore -= contestScore / 4;
					}
					if (contestScore > 100) {
						contestScore = 100;
					}
					if (contestScore < 60) {
						contestText = "对不起,你比赛失败了！";
					}
					break;
				case 3:
					// Round 2 adds three skill parts, each skill / 13 capped at 100, and divides
					// the sum by 4, so the best possible score is 75. Skills of 1040 each give 80
					// + 80 + 80 = 240 and a score of 60, just a pass; any skill under 350 takes
					// off a quarter.
					tempSize = playerStats[16] / 13;
					if (tempSize > 100)
						tempSize = 100;
					contestScore = tempSize;
					tempSize = playerStats[17] / 13;
					if (tempSize > 100)
						tempSize = 100;
					contestScore += tempSize;
					tempSize = playerStats[18] / 13;
					if (tempSize > 100)
						tempSize = 100;
					contestScore += tempSize;
					contestScore /= 4;
					if (playerStats[16] < 350 || playerStats[17] < 350
							|| playerStats[18] < 350) {
						contestScore -= contestScore / 4;
					}
					if (contestScore < 60) {
						contestText = "对不起,你比赛失败了！";
					}
					break;
				case 5:
					// Round 3 is fame / 30 with no cap. So 2400 fame gives 80, and over 3000 fame
					// gives more than 100, which step 6 treats as the top result.
					contestScore = playerStats[12] / 30;
					if (contestScore < 60)
						contestText = "对不起,你比赛失败了！";
					break;
				}
				eventStep++;
				scoreCounter = 0;
			}
			break;
		case 2:
		case 4:
		case 6:
			// The even steps show round eventStep / 2 - 1 (0, 1 or 2) and count scoreCounter up to
			// contestScore.
			paintPlayerCard(g, eventStep / 2 - 1);
			if (scoreCounter < contestScore) {
				// Counts up one per frame until it is within one eighth of the score, then slows
				// down. For a score of 80 the step is 10: the counter runs to 71 one frame at a
				// time, then waits 2 frames before 72, 3 before 73, and one more frame for each
				// point after.
				tempIndex = contestScore / 8;
				if (tempIndex == 0)
					tempIndex = 1;
				tempCount = (contestScore - scoreCounter) / tempIndex;
				if (tempCount > 0) {
					scoreCounter++;
				} else {
					// Keys pressed during this slow tail are dropped each time the counter moves.
					typeTick++;
					if (typeTick > scoreCounter + tempIndex - contestScore) {
						typeTick = 0;
						scoreCounter++;
						pendingKey = 8888;
					}
				}
			} else {
				// Shows the pass or fail message; select or back continues.
				drawTileBox(g, 38, 60, 6, 4, 2);
				g.setClip(0, 0, screenWidth, screenHeight);
				drawWrappedText(g, contestText, 54, 75, 0, 2, 5, 12068920, 0xffffff);
				switch (pendingKey) {
				case keySelect:
				case keySoftRight:
					// A failed round ends the contest with a career ending. The ending's title
					// goes into statNames[1], which the ending card shows.
					if (contestScore < 60) {
						contestText = new StringBuffer()
								.append(statNames[0]).append(contestTexts[6])
								.toString();
						tempOffset = 0;
						// This score uses charm / 15 where round 1 used charm / 20. The other
						// parts match round 1, and no threshold penalty applies.
						tempSize = playerStats[10] / 15;
						if (tempSize > 100)
							tempSize = 100;
						contestScore = tempSize;
						tempSize = playerStats[11] / 7;
						if (tempSize > 100)
							tempSize = 100;
						contestScore += tempSize;
						tempSize = playerStats[13] / 6;
						if (tempSize > 100)
							tempSize = 100;
						contestScore += tempSize;
						tempSize = playerStats[14] / 7;
						if (tempSize > 100)
							tempSize = 100;
						contestScore += tempSize;
						contestScore /= 4;
						// A score above 95 earns the top career. Otherwise the checks below run in
						// order and the first true one picks the ending, so charm over 3000 wins
						// even when intelligence is also high.
						if (contestScore > 95) {
							contestText = new StringBuffer()
									.append(contestText)
									.append(
											contestTexts[7]).append(
											contestTexts[13]).toString();
							tempOffset = 1;
							statNames[1] = "女领导";
						} else if (playerStats[10] > 3000) {
							contestText = new StringBuffer()
									.append(contestText)
									.append(
											contestTexts[7]).append(
											contestTexts[9]).toString();
							statNames[1] = "著名演员";
						} else if (playerStats[11] > 1500) {
							contestText = new StringBuffer()
									.append(contestText)
									.append(
											contestTexts[7]).append(
											contestTexts[8]).toString();
							statNames[1] = "研究生";
						} else if (playerStats[13] > 1500) {
							contestText = new StringBuffer()
									.append(contestText)
									.append(
											contestTexts[7]).append(
											contestTexts[10]).toString();
							statNames[1] = "运动冠军";
						} else if (playerStats[14] > 1500) {
							contestText = new StringBuffer()
									.append(contestText)
									.append(
											contestTexts[7]).append(
											contestTexts[12]).toString();
							statNames[1] = "社会工作者";
						} else if (playerStats[9] > 9999) {
							contestText = new StringBuffer()
									.append(contestText)
									.append(
											contestTexts[7]).append(
											contestTexts[11]).toString();
							statNames[1] = "女企业家";
						} else {
							contestText = new StringBuffer()
									.append(contestText).append(
											contestTexts[14]).toString();
							statNames[1] = "公司白领";
						}
						// The credits follow the ending text, so they scroll past in phase 7.
						contestText = new StringBuffer().append(contestText)
								.append("\n\n\n\n")
								.append(creatorCredits).toString();
						eventStep = 7;
						scoreCounter = 0;
					} else {
						// After the last round, a score over 100 gives the winning ending;
						// otherwise the title records a placing.
						if (eventStep == 6) {
							if (contestScore > 100) {
								contestText = new StringBuffer().append(
										statNames[0]).append(
										contestTexts[4]).append(
										"\n\n\n\n").append(
										creatorCredits).toString();
								statNames[1] = "比赛成功";
							} else {
								// The placing is 10 - (score - 60) / 4: a score of 80 gives 10 - 5
								// = 5, and a score of 60 gives 10.
								statNames[1] = new StringBuffer().append("超级模特第")
										.append(10 - (contestScore - 60) / 4)
										.append("名").toString();
							}
							scoreCounter = 0;
						}
						// From steps 2 and 4 this enters the next round's text page; from step 6
						// it enters the ending.
						eventStep++;
					}
					break;
				}
				pendingKey = 8888;
			}
			break;
		// Ending card with the name, age and title, followed by contestText scrolling upward
		// inside a clip that runs from y 105 to y 185.
		case 7:
			drawTileBox(g, 0, 0, 11, 13, 1);
			useSmallFont(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(181, 0, 56);
			g.drawRect(23, 16, 66, 82);
			g.setColor(255, 217, 218);
			g.fillRect(24, 17, 65, 81);
			g.setColor(224, 102, 139);
			g.drawRect(25, 18, 62, 78);
			drawShadowText(g, statNames[0], 97, 26, 11796793, 0xffffff,
					Graphics.TOP | Graphics.LEFT);
			drawShadowText(g, "18岁", 97, 51, 11796793, 0xffffff,
					Graphics.TOP | Graphics.LEFT);
			drawShadowText(g, statNames[1], 97, 76, 11796793, 0xffffff,
					Graphics.TOP | Graphics.LEFT);
			drawPlayerAvatar(g, 28, 37, 2);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(queenImage, 35, 17,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 105, screenWidth, 80);
			// The text starts at y 185 and moves up by scoreCounter, which counts frames here, so
			// it rises one pixel per frame.
			drawWrappedText(g, contestText, 40, 185 - scoreCounter, 0, 1000, 7,
					10320686, 0xffffff);
			scoreCounter++;
			// After 240 frames, about 33 s at the target frame rate, the heart blinks and the
			// right soft key returns to the main menu.
			if (scoreCounter > 240) {
				flickerFrame = (byte) ((flickerFrame + 1) % 2);
				g.setClip(139, 181, 0xf, 0xe);
				g.drawImage(heartImage, 79 - 15
						* flickerFrame, 181, Graphics.TOP | Graphics.LEFT);
				if (pendingKey == keySoftRight) {
					screenState = 1;
					stateStep = 0;
					menuIndex = 0;
					pauseSubState = 0;
				}
			}
			break;
		}
	}

	/**
	 * Draws the contest stage with the avatar, the score box and the score bar, plus the flowers
	 * for the round: mode 0 the first, mode 1 the second, and mode 2 both along with queenImage.
	 */
	void paintPlayerCard(Graphics g, int mode) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(stageImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawPlayerAvatar(g, 60, 67, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(181, 0, 82);
		g.drawRect(70, 2, 31, 16);
		g.drawRect(70, 20, 31, 16);
		g.setColor(255, 189, 206);
		g.fillRect(71, 3, 30, 15);
		g.fillRect(71, 21, 30, 15);
		useSmallFont(g);
		drawShadowText(g, "得分", 74, 4, 8850745, 0xffffff,
				Graphics.TOP | Graphics.LEFT);
		drawShadowText(g, new StringBuffer().append("").append(scoreCounter)
				.toString(), 81, 23, 8850745, 0xffffff, Graphics.TOP | Graphics.LEFT);
		// The score bar uses scoreCounter as its percent and the round as its colour style.
		drawStatBar(g, 50, 41, 75, scoreCounter, mode);
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (mode) {
		case 0:
			g.drawImage(flower0Image, 55, 97, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			g.drawImage(flower1Image, 95, 97, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.drawImage(flower0Image, 55, 97, Graphics.TOP | Graphics.LEFT);
			g.drawImage(flower1Image, 95, 97, Graphics.TOP | Graphics.LEFT);
			g.drawImage(queenImage, 67, 47, Graphics.TOP | Graphics.LEFT);
			break;
		}
		// The hearts rise 4 pixels a frame and sway 2 pixels left or right as flickerFrame
		// alternates. mode * 30 selects the round's group of frames in the heart sheet.
		for (loopIndex = 0; loopIndex < sparklePositions.length; loopIndex++) {
			g.setClip(sparklePositions[loopIndex][0],
					sparklePositions[loopIndex][1], 15, 14);
			g.drawImage(heartImage, sparklePositions[loopIndex][0] - mode * 30
					- 15 * flickerFrame, sparklePositions[loopIndex][1],
					Graphics.TOP | Graphics.LEFT);
			if (flickerFrame == 0) {
				sparklePositions[loopIndex][0] -= 2;
			} else {
				sparklePositions[loopIndex][0] += 2;
			}
			// A heart that rises above y 30 starts again at screenHeight - 20, which is 188.
			if (sparklePositions[loopIndex][1] >= 30) {
				sparklePositions[loopIndex][1] -= 4;
			} else {
				sparklePositions[loopIndex][1] = screenHeight - 20;
			}
		}
		flickerFrame = (byte) ((flickerFrame + 1) % 2);
	}

	/**
	 * Wardrobe and status screen, opened from the map's right soft key and after each event. Draws
	 * the avatar and the tab's content, then handles keys; tabs 4 and 5 also draw the yes/no
	 * buttons.
	 */
	void paintInventory(Graphics graphics) {
		useSmallFont(graphics);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(boardImage, -9, 18, Graphics.TOP | Graphics.LEFT);
		drawShadowText(graphics, statNames[0], 18, 22, 16766569, 5779480, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(92, 18, 71, 23);
		graphics.drawImage(barImage, 56, 18, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		switch (clothesTab) {
		case 0:
		case 1:
			drawShadowText(graphics, "我的状态", 103, 23, 7880720, 0xffffff,
					Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
		case 4:
			drawShadowText(graphics, "上装柜", 103, 23, 7880720, 0xffffff,
					Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
		case 5:
			drawShadowText(graphics, "下装架", 103, 23, 7880720, 0xffffff,
					Graphics.TOP | Graphics.LEFT);
			break;
		}
		drawTileBox(graphics, 0, 60, 5, 9, 1);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(13613404);
		graphics.fillArc(15, 176, 50, 20, 0, 360);
		drawPlayerAvatar(graphics, 11, 75, 0);
		int textX = 94;
		int textY = 70;
		switch (clothesTab) {
		case 0: {
			drawTileBox(graphics, 80, 60, 6, 9, 2);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			// Stats 6 to 8 show only their names here, since their values are drawn as bars below.
			// Stats 9 to 12 are printed as numbers.
			for (loopIndex = 6; loopIndex < 13; loopIndex++) {
				if (loopIndex < 9) {
					drawShadowText(graphics, statNames[loopIndex], textX, textY
							+ (loopIndex - 6) * 16, 12068920, 0xffffff,
							Graphics.TOP | Graphics.LEFT);
				} else {
					drawShadowText(graphics, statNames[loopIndex], textX, textY
							+ (loopIndex - 6) * 16, 12068920, 0xffffff,
							Graphics.TOP | Graphics.LEFT);
					drawShadowText(graphics, new StringBuffer().append(
							"").append(playerStats[loopIndex]).toString(),
							textX + 33, textY + (loopIndex - 6) * 16 + 1,
							12068920, 0xffffff, Graphics.TOP | Graphics.LEFT);
				}
			}
			graphics.setClip(146, 178, 18, 23);
			graphics.drawImage(barImage, 128, 178, Graphics.TOP
					| Graphics.LEFT);
			int heartX = 121;
			int heartY = 69;
			flickerFrame = (byte) ((flickerFrame + 1) % 2);
			// Mood, stamina and grades appear as bars, which the event code keeps at 100 or below;
			// the style 2 - i gives each bar its own colours.
			for (loopIndex = 0; loopIndex < 3; loopIndex++) {
				drawStatBar(graphics, heartX + 15, heartY + 16 * loopIndex + 4,
						32, playerStats[6 + loopIndex], 2 - loopIndex);
				graphics.setClip(heartX, heartY + 16 * loopIndex, 15, 14);
				graphics.drawImage(heartImage, heartX - (2 - loopIndex) * 30
						- 15 * flickerFrame, heartY + 16 * loopIndex,
						Graphics.TOP | Graphics.LEFT);
			}
		}
			break;
		// Second status page, showing stats 13 to 18, reached with the right arrow from tab 0.
		case 1: {
			drawTileBox(graphics, 80, 60, 6, 9, 2);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			for (loopIndex = 13; loopIndex < 19; loopIndex++) {
				drawShadowText(graphics, statNames[loopIndex], textX, textY
						+ (loopIndex - 13) * 16, 12068920, 0xffffff,
						Graphics.TOP | Graphics.LEFT);
				// Weight is shown in whole units of 200, so 9200 prints as 46.
				if (loopIndex == 15) {
					drawShadowText(graphics, new StringBuffer().append(
							"").append(playerStats[loopIndex] / 200)
							.toString(), textX + 33, textY + (loopIndex - 13)
							* 16 + 1, 12068920, 0xffffff, Graphics.TOP | Graphics.LEFT);
				} else {
					drawShadowText(graphics, new StringBuffer().append(
							"").append(playerStats[loopIndex])
							.toString(), textX + 33, textY + (loopIndex - 13)
							* 16 + 1, 12068920, 0xffffff, Graphics.TOP | Graphics.LEFT);
				}
			}
			graphics.setClip(92, 178, 18, 23);
			graphics.drawImage(barImage, 92, 178, Graphics.TOP
					| Graphics.LEFT);
		}
			break;
		case 2:
		// Owned items (slot value -2) appear in a 3 by 3 grid, in slot order as findSlot returns
		// them. Tab 4 keeps the grid drawn under the confirmation buttons.
		case 4: {
			drawTileBox(graphics, 89, 60, 5, 5, 1);
			drawTileBox(graphics, 89, 140, 5, 4, 1);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (findSlot(clothSlots, 0, -2) == -1)
				drawWrappedText(graphics, "衣柜里没有衣服，快攒钱去买一件吧", 99, 69, 0, 10, 5, 10320686, 0xffffff);
			else {
				flickerFrame = (byte) ((flickerFrame + 1) % 2);
				for (loopIndex = 0; loopIndex < 9
						&& (tempIndex = findSlot(clothSlots, loopIndex, -2)) >= 0; loopIndex++) {
					// Columns are 21 pixels apart and rows 34 apart, so the fifth item (index 4)
					// sits at x 99 + 21 = 120, y 83 + 34 = 117.
					short itemX = (short) (99 + loopIndex % 3 * 21);
					short itemY = (short) (83 + loopIndex / 3 * 34);
					drawClothPreview(graphics, tempIndex, itemX, itemY);
					if (loopIndex == selectedIndex) {
						graphics.setClip(itemX + 1, itemY - 13, 15, 14);
						graphics.drawImage(heartImage, itemX + 1 - 60
								- 15 * flickerFrame, itemY - 13, Graphics.TOP
								| Graphics.LEFT);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						// The description comes from row 8 + cloth slot, following the itemStats
						// layout.
						drawWrappedText(graphics, itemNames[8 + tempIndex][1],
								106, 149, 0, 10, 6, 10320686, 0xffffff);
					}
				}
			}
		}
			break;
		case 3:
		case 5: {
			drawTileBox(graphics, 89, 60, 5, 5, 1);
			drawTileBox(graphics, 89, 140, 5, 4, 1);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (findSlot(shoeSlots, 0, -2) == -1)
				drawWrappedText(graphics, "柜里没有下装了，快攒钱去买吧", 99, 69, 0, 10, 5, 10320686, 0xffffff);
			else {
				flickerFrame = (byte) ((flickerFrame + 1) % 2);
				for (loopIndex = 0; loopIndex < 9
						&& (tempIndex = findSlot(shoeSlots, loopIndex, -2)) >= 0; loopIndex++) {
					short itemX = (short) (99 + loopIndex % 3 * 21);
					short itemY = (short) (83 + loopIndex / 3 * 34);
					drawShoePreview(graphics, tempIndex, itemX, itemY);
					if (loopIndex == selectedIndex) {
						graphics.setClip(itemX + 2, itemY - 13, 15, 14);
						graphics.drawImage(heartImage, itemX + 2 - 60
								- 15 * flickerFrame, itemY - 13, Graphics.TOP
								| Graphics.LEFT);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						drawWrappedText(graphics, itemNames[15 + tempIndex][1],
								106, 149, 0, 10, 6, 10320686, 0xffffff);
					}
				}
			}
		}
			break;
		}
		graphics.setClip(120, 1, 17, 18);
		graphics.drawImage(barUpDownImage, 103, 1, Graphics.TOP
				| Graphics.LEFT);
		graphics.setClip(120, 39, 17, 18);
		graphics.drawImage(barUpDownImage, 120, 39, Graphics.TOP
				| Graphics.LEFT);
		// Up and down cycle through tabs 0 or 1, then 2, then 3; left and right move between the
		// status pages or between items. In tabs 4 and 5 only select and back act here, so left
		// and right stay in pendingKey for drawChoiceButtons below.
		switch (pendingKey) {
		// Back leaves from any tab, the confirmations included, and resets the wardrobe fields to
		// their starting values.
		case keySoftRight:
			clothesTab = 0;
			flickerFrame = 0;
			selectedIndex = 0;
			shopFlag = 0;
			stateStep = 0;
			break;
		case keyUp:
			switch (clothesTab) {
			case 0:
			case 1:
				clothesTab = 3;
				break;
			case 2:
				clothesTab = 0;
				selectedIndex = 0;
				break;
			case 3:
				clothesTab = 2;
				selectedIndex = 0;
				break;
			}
			break;
		case keyDown:
			switch (clothesTab) {
			case 0:
			case 1:
				clothesTab = 2;
				selectedIndex = 0;
				break;
			case 2:
				clothesTab = 3;
				selectedIndex = 0;
				break;
			case 3:
				clothesTab = 0;
				break;
			}
			break;
		// Moves right only if another owned item exists at the next position.
		case keyRight:
			switch (clothesTab) {
			case 0:
				clothesTab = 1;
				break;
			case 2:
				if (findSlot(clothSlots, selectedIndex + 1, -2) >= 0) {
					selectedIndex = (byte) (selectedIndex + 1);
				}
				break;
			case 3:
				if (findSlot(shoeSlots, selectedIndex + 1, -2) >= 0) {
					selectedIndex = (byte) (selectedIndex + 1);
				}
				break;
			}
			break;
		case keyLeft:
			switch (clothesTab) {
			case 1:
				clothesTab = 0;
				break;
			case 2:
			case 3:
				if (selectedIndex > 0) {
					selectedIndex = (byte) (selectedIndex - 1);
				}
				break;
			}
			break;
		// Select on an item opens the confirmation. Select on the confirmation wears the item when
		// yes is chosen and returns to the list either way.
		case keySelect:
			switch (clothesTab) {
			case 2:
				if (findSlot(clothSlots, selectedIndex, -2) >= 0) {
					clothesTab = 4;
					confirmChoice = 0;
				}
				break;
			case 3:
				if (findSlot(shoeSlots, selectedIndex, -2) >= 0) {
					confirmChoice = 0;
					clothesTab = 5;
				}
				break;
			// Swaps clothes: removes the worn cloth's stats, returns it to the wardrobe (-2),
			// marks the new one worn (-1) and adds its stats. tempIndex is read before the slots
			// change, because the change reorders the owned list.
			case 4:
				if (confirmChoice == 0) {
					tempIndex = findSlot(clothSlots, selectedIndex, -2);
					// The owned list has changed, so the cursor goes back to the first item.
					selectedIndex = 0;
					applyItemStats(8 + playerStats[3], -1);
					clothSlots[playerStats[3]] = -2;
					playerStats[3] = tempIndex;
					clothSlots[playerStats[3]] = -1;
					applyItemStats(8 + playerStats[3], 1);
				}
				clothesTab = 2;
				break;
			case 5:
				if (confirmChoice == 0) {
					tempIndex = findSlot(shoeSlots, selectedIndex, -2);
					selectedIndex = 0;
					// When no lower item is worn (-1), there is nothing to take off.
					if (playerStats[4] >= 0) {
						applyItemStats(15 + playerStats[4], -1);
						shoeSlots[playerStats[4]] = -2;
					}
					playerStats[4] = tempIndex;
					shoeSlots[playerStats[4]] = -1;
					applyItemStats(15 + playerStats[4], 1);
				}
				clothesTab = 3;
				break;
			}
			break;
		}
		// Drawn after the key switch, so left and right reach it.
		if (clothesTab > 3) {
			drawChoiceButtons(graphics);
		}
		pendingKey = 8888;
	}

	/**
	 * Draws a rounded bar filled to percent of its inner width, in one of three colour styles.
	 * percent is a share from 0 to 100 and is not clamped here.
	 */
	void drawStatBar(Graphics g, int x, int y, int width, int percent,
			int style) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
		g.fillRoundRect(x, y, width, 7, 8, 8);
		int borderColor = 0;
		int fillColor = 0;
		int highlightColor = 0;
		switch (style) {
		case 0:
			borderColor = 2518196;
			fillColor = 5741020;
			highlightColor = 7982831;
			break;
		case 1:
			borderColor = 5646004;
			fillColor = 8673244;
			highlightColor = 11834101;
			break;
		case 2:
			borderColor = 10038016;
			fillColor = 14171136;
			highlightColor = 16164974;
			break;
		}
		g.setColor(borderColor);
		g.drawRoundRect(x + 1, y + 1, width - 3, 4, 4, 4);
		g.setColor(fillColor);
		// The fill is percent * (width - 4) / 100 pixels wide, so width 32 at 50 percent gives 14.
		g.fillRect(x + 2, y + 3, percent * (width - 4) / 100, 2);
		g.setColor(highlightColor);
		g.drawLine(x + 2, y + 2, x + 2 + percent * (width - 4) / 100 - 1, y + 2);
	}

	/**
	 * Pause menu drawn over the map. Step 0 draws the list and handles keys; other values run the
	 * chosen item for one frame, or until its text page is closed.
	 */
	void paintPauseMenu(Graphics g) {
		switch (pauseSubState) {
		case 0:
			paintCityMap(g, 2);
			g.setClip(0, 0, screenWidth, screenHeight);
			useSmallFont(g);
			for (loopIndex = 0; loopIndex < 5; loopIndex++) {
				g.drawImage(boardImage, 45, 18 + loopIndex * 29, Graphics.TOP
						| Graphics.LEFT);
				if (loopIndex == menuIndex) {
					drawShadowText(g, pauseMenuItems[loopIndex], 64, 22
							+ loopIndex * 29, 0xffffff, 7884831,
							Graphics.TOP | Graphics.LEFT);
				} else {
					drawShadowText(g, pauseMenuItems[loopIndex], 64, 22
							+ loopIndex * 29, 16765271, 7884831,
							Graphics.TOP | Graphics.LEFT);
				}
			}
			switch (pendingKey) {
			case keySoftRight:
				menuIndex = 0;
				pauseSubState = 0;
				stateStep = 0;
				pendingKey = 8888;
				break;
			case keySoftLeft:
			case keySelect:
				// As in the main menu, the chosen item becomes pauseSubState = index + 1.
				pauseSubState = (byte) (menuIndex + 1);
				pendingKey = 8888;
				break;
			case keyDown:
				if (menuIndex < 4)
					menuIndex = (byte) (menuIndex + 1);
				else
					menuIndex = 0;
				pendingKey = 8888;
				break;
			case keyUp:
				if (menuIndex > 0)
					menuIndex = (byte) (menuIndex - 1);
				else
					menuIndex = 4;
				pendingKey = 8888;
				break;
			}
			break;
		case 1:
			menuIndex = 0;
			pauseSubState = 0;
			stateStep = 0;
			break;
		// A successful load has already moved to the wardrobe screen. With no save, the notice
		// dialog opens over this menu's list.
		case 2:
			if (loadProgress() != 0)
				menuIndex = 0;
			pauseSubState = 0;
			break;
		case 3:
			if (paintTextPage(g, gameIntro, 1) != 0)
				pauseSubState = 0;
			break;
		case 4:
			if (paintTextPage(g, creatorCredits, 1) != 0)
				pauseSubState = 0;
			break;
		// Returns to the main menu without saving.
		case 5:
			screenState = 1;
			stateStep = 0;
			menuIndex = 0;
			pauseSubState = 0;
			break;
		}
		pendingKey = 8888;
	}

	void paintCityMap(Graphics g, int mode) {
		g.setClip(0, 0, screenWidth, screenHeight);
		// Keys act only on the interactive map (mode 0) and only while no move animation is
		// running. Mode 1 is the backdrop for the location menu and events, and mode 2 the
		// backdrop for shops and the pause menu.
		if (menuScrollDir == 0 && mode == 0) {
			switch (pendingKey) {
			case keySoftRight:
				clothesTab = 0;
				stateStep = 7;
				break;
			case keySoftLeft:
				confirmChoice = 0;
				stateStep = 6;
				break;
			// Right goes to the next location, up to 5, by starting a -1 animation; left goes to
			// the previous one, down to 1.
			case keyRight:
				if (playerStats[0] < 5)
					menuScrollDir = -1;
				break;
			case keyLeft:
				if (playerStats[0] > 1)
					menuScrollDir = 1;
				break;
			// Opens the location menu with the first option highlighted and its list reveal
			// starting.
			case keySelect:
				stateStep = 5;
				playerStats[1] = 0;
				listReveal = 0;
				purchaseState = 0;
				break;
			}
		}
		if (mode == 0)
			pendingKey = 8888;
		// Each location is a screen-wide slice of the map, so location 3 draws at x −352.
		g.drawImage(mapImage, -(playerStats[0] - 1) * screenWidth, 0, Graphics.TOP
				| Graphics.LEFT);
		g.setColor(155, 230, 30);
		g.fillRect(0, 174, screenWidth, screenHeight - 174);
		// Modes 0 and 1 draw the bottom bar in frame style 2, and mode 2 in style 1.
		if (mode == 0 || mode == 1)
			drawTileBox(g, 0, 160, 11, 3, 2);
		if (mode == 2)
			drawTileBox(g, 0, 160, 11, 3, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		useSmallFont(g);
		if (mode == 0) {
			drawShadowText(g, "今天要去哪里呢？", 66, 171, 12068920, 0xffffff,
					Graphics.TOP | Graphics.LEFT);
		}
		if (mode == 0 || mode == 1) {
			// The date shown is a fixed start day plus playerStats[5] days.
			gameCalendar.set(Calendar.YEAR, 2006);
			gameCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			gameCalendar.set(Calendar.DAY_OF_MONTH, 1);
			// Day 0 is a fixed start day, and each used day adds 86,400,000 ms to it.
			long startTime = gameCalendar.getTime().getTime();
			long timeOffset = playerStats[5] * 86400000L;
			currentDate = new Date(startTime + timeOffset);
			gameCalendar.setTime(currentDate);
			// DAY_OF_WEEK: 1 为星期日，2~7 为星期一至星期六
			if (gameCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				drawShadowText(g, new StringBuffer().append(
						gameCalendar.get(Calendar.MONTH) + 1).append("月").append(
						gameCalendar.get(Calendar.DAY_OF_MONTH)).append("日").append("星期").append("日")
						.toString(), 80, 186, 0, 0xffffff, Graphics.TOP | Graphics.LEFT);
			} else {
				drawShadowText(g, new StringBuffer().append(
						gameCalendar.get(Calendar.MONTH) + 1).append("月").append(
						gameCalendar.get(Calendar.DAY_OF_MONTH)).append("日").append("星期").append(
						gameCalendar.get(Calendar.DAY_OF_WEEK) - 1).toString(), 80, 186, 0, 0xffffff,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		drawPlayerAvatar(g, 4, 124, 0);
		// The left and right arrows show only when a move that way is possible. While moving, the
		// pressed arrow is drawn from the sheet's second row by shifting the image up 23 pixels.
		if (mode == 0) {
			if (playerStats[0] - 1 > 0) {
				g.setClip(34, 6, 18, 23);
				g.drawImage(barImage, 34, 6 - (menuScrollDir > 0 ? 23 : 0),
						Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(52, 6, 71, 23);
			g.drawImage(barImage, 16, 6, Graphics.TOP | Graphics.LEFT);
			if (playerStats[0] - 1 < 4) {
				g.setClip(124, 6, 18, 23);
				g.drawImage(barImage, 106, 6 - (menuScrollDir < 0 ? 23 : 0),
						Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			// The rings centre on the left arrow (offset 0) when moving left and on the right
			// arrow (offset 100) when moving right; tempIndex holds the name's colour.
			tempOffset = menuScrollDir > 0 ? 0 : 100;
			tempIndex = 8073729;
		} else if (mode == 1) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(boardImage, 45, 8, Graphics.TOP | Graphics.LEFT);
			tempIndex = 16765271;
		}
		// Each animation frame draws bigger rings around the pressed arrow. Frame 4 hides the
		// location name by setting tempIndex to -1.
		switch (menuScrollDir) {
		case 2:
		case -2:
			tempIndex = 15763504;
			g.drawArc(36 + tempOffset, 11, 8, 8, 0, 360);
			g.drawArc(36 + tempOffset - 2, 9, 12, 12, 0, 360);
			break;
		case 1:
		case -1:
			tempIndex = 16777215;
			g.drawArc(36 + tempOffset, 11, 8, 8, 0, 360);
			break;
		case 3:
		case -3:
			g.drawArc(36 + tempOffset - 2, 9, 12, 12, 0, 360);
			g.setColor(11918575);
			g.drawArc(36 + tempOffset - 4, 7, 16, 16, 0, 360);
			break;
		case 4:
		case -4:
			tempIndex = -1;
			g.setColor(11918575);
			g.drawArc(36 + tempOffset - 4, 7, 16, 16, 0, 360);
			g.setColor(9685733);
			g.drawArc(36 + tempOffset - 6, 5, 20, 20, 0, 360);
			break;
		}
		if (tempIndex != -1 && mode != 2) {
			if (tempIndex == 16765271)
				drawShadowText(g, locationNames[playerStats[0] - 1], 62, 11,
						tempIndex, 7884831, Graphics.TOP | Graphics.LEFT);
			else
				drawShadowText(g, locationNames[playerStats[0] - 1], 62, 11,
						tempIndex, 16777215, Graphics.TOP | Graphics.LEFT);
		}
		// Steps the move animation. When it passes 4 the location changes, so the map jumps to the
		// new slice on the frame after the fourth.
		if (menuScrollDir == 0)
			return;
		if (menuScrollDir > 0) {
			slideX += 30;
			slideY += 30;
			slideZ += 10;
			menuScrollDir++;
			if (menuScrollDir > 4) {
				menuScrollDir = 0;
				playerStats[0]--;
			}
		} else {
			slideX -= 30;
			slideY -= 30;
			slideZ -= 10;
			menuScrollDir--;
			if (menuScrollDir < -4) {
				menuScrollDir = 0;
				playerStats[0]++;
			}
		}
	}

	/**
	 * Draws the option list for the current location and moves the cursor. The list first unrolls
	 * one row per frame, and keys are not read until it has finished.
	 */
	void paintStageChoice(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (listReveal >= 0) {
			g.drawImage(boardImage, 0, 30, Graphics.TOP | Graphics.LEFT);
			drawShadowText(g, jobNames[playerStats[0] - 1][0], 11, 33,
					0xffffff, 7884831, Graphics.TOP | Graphics.LEFT);
			for (loopIndex = 1; loopIndex < listReveal; loopIndex++) {
				g.drawImage(boardImage, -8, 30 + loopIndex * 22,
						Graphics.TOP | Graphics.LEFT);
				drawShadowText(g, jobNames[playerStats[0] - 1][loopIndex], 3,
						30 + loopIndex * 22 + 3, 16765271, 7884831,
						Graphics.TOP | Graphics.LEFT);
			}
			listReveal++;
			if (listReveal >= jobNames[playerStats[0] - 1].length)
				listReveal = -1;
			return;
		}
		// Up and down move only while no confirmation or shop is open; back returns to the map.
		if (purchaseState == 0) {
			switch (pendingKey) {
			case keySoftRight:
				stateStep = 0;
				pendingKey = 8888;
				break;
			case keyDown:
				if (playerStats[1] < jobNames[playerStats[0] - 1].length - 1)
					playerStats[1]++;
				pendingKey = 8888;
				moneyShortFlag = 0;
				break;
			case keyUp:
				if (playerStats[1] > 0)
					playerStats[1]--;
				pendingKey = 8888;
				moneyShortFlag = 0;
				break;
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(14481151);
		g.fillRect(82, 32, 87, 117);
		g.setColor(20592);
		g.drawRoundRect(80, 30, 90, 120, 20, 20);
		g.setColor(7319537);
		g.drawRoundRect(81, 31, 88, 118, 20, 20);
		// The highlighted row is drawn 8 pixels further right, in white text.
		for (loopIndex = 0; loopIndex < jobNames[playerStats[0] - 1].length; loopIndex++) {
			if (playerStats[1] == loopIndex) {
				g.drawImage(boardImage, 0, 30 + loopIndex * 22,
						Graphics.TOP | Graphics.LEFT);
				drawShadowText(g, jobNames[playerStats[0] - 1][loopIndex], 11,
						30 + loopIndex * 22 + 3, 0xffffff, 7884831,
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(boardImage, -8, 30 + loopIndex * 22,
						Graphics.TOP | Graphics.LEFT);
				drawShadowText(g, jobNames[playerStats[0] - 1][loopIndex], 3,
						30 + loopIndex * 22 + 3, 16765271, 7884831,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		useSmallFont(g);
		drawWrappedText(g,
				jobDescriptions[playerStats[0] - 1][playerStats[1]],
				90, 55, 0, 10, 6, 20592, 0xffffff);
		// Days the option takes, from column 5 of its row. The leave option has no row, so
		// findEventRow gives it row 0, and no day count is shown for it.
		tempIndex = eventStats[findEventRow()][5];
		if (playerStats[1] < jobNames[playerStats[0] - 1].length - 1)
			drawShadowText(g, new StringBuffer().append("消耗").append(tempIndex)
					.append("天时间").toString(), 93, 37, 16765271, 7884831,
					Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Finds the eventStats row whose location (0-based) and option match playerStats[0] - 1 and
	 * playerStats[1]. Uses the shared loopIndex field.
	 */
	int findEventRow() {
		loopIndex = 0;
		while (loopIndex < eventStats.length) {
			if (eventStats[loopIndex][0] == playerStats[0] - 1
					&& eventStats[loopIndex][1] == playerStats[1])
				return loopIndex;
			loopIndex++;
		}
		// No match falls back to row 0, the first job; the leave options take this path.
		return 0;
	}

	/**
	 * Draws the yes and no buttons and moves the choice with left and right. Both buttons are
	 * drawn at x 67 from a two-button image; the clips at 67 and 88 each show one half, and the
	 * pressed image marks the current choice.
	 */
	void drawChoiceButtons(Graphics g) {
		switch (pendingKey) {
		case keyRight:
			confirmChoice = 1;
			pendingKey = 8888;
			break;
		case keyLeft:
			confirmChoice = 0;
			pendingKey = 8888;
			break;
		}
		g.setClip(67, 145, 21, 22);
		tempImage = confirmChoice == 0 ? choicePressImage : choiceImage;
		g.drawImage(tempImage, 67, 145, Graphics.TOP | Graphics.LEFT);
		g.setClip(88, 145, 21, 22);
		tempImage = confirmChoice == 0 ? choiceImage : choicePressImage;
		g.drawImage(tempImage, 67, 145, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Enters the event screen. paintEventGame reads the activity's row on its first frame, so any
	 * price written into eventStats before this call is used.
	 */
	void startEvent() {
		stateStep = 8;
		wheelIndex = 0;
		spinCount = 0;
		lastStatIndex = -1;
	}

	/**
	 * Plays one activity over 36 frames. It copies the activity's row, may start a Stage on frame
	 * 1, spins a heart around the wheel picture, then shows and applies each nonzero stat change
	 * over four frames. At the end it adds the days, returns the player home and opens the
	 * wardrobe or the contest.
	 */
	void paintEventGame(Graphics graphics) {
		tempSize = findEventRow();
		// Snapshot taken on frame 0. eventRow is used for the rest of the event, even if
		// eventStats changes.
		if (spinCount == 0) {
			for (int i = 0; i < eventRow.length; i++)
				eventRow[i] = eventStats[tempSize][i];
		}
		// On frame 1, stages for this activity, or for any activity (-1), whose probability is
		// over 1000 are tried first, in order. The first whose check returns 0 or more is resolved
		// and shown. The other matching stages are counted in tempCount for the random draw below.
		if (spinCount == 1) {
			tempCount = 0;
			for (loopIndex = 0; loopIndex < stages.length; loopIndex++) {
				if (stages[loopIndex].actionIndex == -1
						|| stages[loopIndex].actionIndex == tempSize) {
					if (stages[loopIndex].probability > 1000) {
						tempIndex = stages[loopIndex].check(this);
						if (tempIndex >= 0) {
							tempIndex = Stage.resolve(tempIndex, this);
							stages[tempIndex].paint(this, graphics);
							stageIndex = (byte) tempIndex;
							spinCount++;
							break;
						}
					} else {
						tempCount++;
					}
				}
			}
		}
		// If no such stage started, one of the counted stages is picked at random and gets a
		// single rollChance against its per-mille probability. If the roll or its check fails, no
		// stage starts for this event.
		if (spinCount == 1 && tempCount > 0) {
			tempValue = Math.abs(random.nextInt());
			System.out.println("p1:".concat(String.valueOf(tempCount)).concat(" t1:").concat(String.valueOf(tempValue)));
			// tempCount becomes a random index among the candidates, and the loop below counts
			// down to it. With 3 candidates and index 1, only the second candidate is rolled.
			tempCount = tempValue % tempCount;
			System.out.println("p:".concat(String.valueOf(tempCount)));
			for (int i = 0; i < stages.length; i++) {
				if ((stages[i].actionIndex == -1 || stages[i].actionIndex == tempSize)
						&& stages[i].probability <= 1000) {
					if (tempCount == 0 && rollChance(stages[i].probability)) {
						tempIndex = stages[i].check(this);
						if (tempIndex >= 0) {
							tempIndex = Stage.resolve(tempIndex, this);
							stages[tempIndex].paint(this, graphics);
							stageIndex = (byte) tempIndex;
							spinCount++;
							break;
						}
					}
					tempCount--;
					if (tempCount < 0)
						break;
				}
			}
		}
		paintCityMap(graphics, 1);
		// The pointer heart moves one of 12 positions per frame.
		wheelIndex = (short) (spinCount % 12);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(roundImage, screenWidth / 2, 89, Graphics.VCENTER | Graphics.HCENTER);
		graphics.setClip(wheelPositions[wheelIndex][0],
				wheelPositions[wheelIndex][1], 15, 14);
		graphics.drawImage(heartImage, wheelPositions[wheelIndex][0],
				wheelPositions[wheelIndex][1], Graphics.TOP | Graphics.LEFT);
		// Column 2 of the row picks the wheel picture; -1 shows the avatar instead.
		tempIndex = eventRow[2];
		if (tempIndex >= 0) {
			// Pictures wider than 90 pixels hold 4 frames and the others 2, with each frame held
			// for 2 spin counts. A 120-pixel picture has 30-pixel frames, and at spinCount 5 it
			// shows frame 5 % 8 / 2 = 2.
			tempSize = wheelImages[tempIndex].getWidth() > 90 ? wheelImages[tempIndex].getWidth() / 4
					: wheelImages[tempIndex].getWidth() / 2;
			tempValue = wheelImages[tempIndex].getHeight();
			graphics.setClip(screenWidth / 2 - tempSize / 2,
					89 - tempValue / 2, tempSize, tempValue);
			graphics.drawImage(wheelImages[tempIndex], screenWidth / 2
					- tempSize / 2 - (wheelImages[tempIndex].getWidth() > 90
					? spinCount % 8 / 2 : spinCount % 4 / 2) * tempSize, 
					89 - tempValue / 2,
					Graphics.TOP | Graphics.LEFT);
		}
		if (tempIndex == -1) {
			drawPlayerAvatar(graphics, screenWidth / 2 - 29, 79, 1);
		}
		// From frame 4 on, one stat change is shown every four frames.
		if (spinCount > 0) {
			innerIndex = 0;
			tempCount = -1;
			// Picks the (spinCount / 4)-th nonzero change among columns 6 to 18. For row 0, whose
			// nonzero columns are 6, 7, 8, 9 and 13, frames 4 to 7 show column 6, frames 8 to 11
			// column 7, and frames 20 to 23 column 13. After that the last column stays selected,
			// and lastStatIndex skips it.
			for (loopIndex = 6; loopIndex < 19 && innerIndex < spinCount >> 2; loopIndex++) {
				if (eventRow[loopIndex] != 0) {
					innerIndex++;
					tempCount = loopIndex;
				}
			}
			// Phase 0 computes the change, phases 0 to 3 draw it, and phase 3 applies it and
			// records the column in lastStatIndex.
			if (tempCount >= 0 && lastStatIndex != tempCount) {
				if (spinCount % 4 == 3)
					lastStatIndex = (byte) tempCount;
				// Phase 0 computes the change once and keeps it in pendingChange. Phases 1 to 3
				// reuse it, so the random parts are drawn only once per stat.
				if (spinCount % 4 == 0) {
					tempIndex = findEventRow();
					loopIndex = eventRow[tempCount];
					// Pay bonuses for the three jobs in rows 0, 1 and 2. With strength 30, the
					// waiter job pays 20 + 7 = 27 before the mood adjustment.
					if (tempIndex == 0 && tempCount == 9) {
						loopIndex += playerStats[13] / 4;// 校外打工力量加成
					}
					if (tempIndex == 1 && tempCount == 9) {
						loopIndex += playerStats[11] / 7;// 兼职家教智力加成
					}
					// Performer pay adds fame / 60 and each skill / 20.
					if (tempIndex == 2 && tempCount == 9) {// 娱乐演出名气与才艺加成
						loopIndex += playerStats[12] / 60 + playerStats[16]
								/ 20 + playerStats[17] / 20 + playerStats[18]
								/ 20;
					}
					// Training rows 12 to 14 add charm / 80 plus a share of one other stat to
					// their skill gain.
					if (tempIndex == 12 && tempCount == 16) {
						loopIndex += playerStats[10] / 80 + playerStats[14]
								/ 12;// 表演练习魅力情感加成
					}
					if (tempIndex == 13 && tempCount == 17) {
						loopIndex += playerStats[10] / 80 + playerStats[11]
								/ 11;// 形体演奏魅力智力加成
					}
					if (tempIndex == 14 && tempCount == 18) {
						loopIndex += playerStats[10] / 80 + playerStats[13]
								/ 12;// 舞蹈训练魅力力量加成
					}
					// 事件效果判断
					if (!(tempCount == 6 || tempCount == 15 || tempCount == 8 || tempCount == 7)) {
						// 按心情计算随机波动
						tempOffset = loopIndex * (playerStats[6] - 60) / 5 / 10;
						// Only gains are varied, and mood, stamina, grades and weight are left
						// alone. The spread is change * (mood - 60) / 50: at mood 90 a gain of 27
						// gives 16, so a random 0 to 16 is added. Below mood 60 a random amount is
						// taken off, but the gain stays at least 1.
						if (loopIndex > 0) {
							if (tempOffset > 0) {
								loopIndex += Math.abs(random.nextInt())
										% (tempOffset + 1);
							}
							if (tempOffset < 0) {
								loopIndex -= Math.abs(random.nextInt())
										% (-tempOffset + 1);
								if (loopIndex <= 0) {
									loopIndex = 1;
								}
							}
						}
					}
					// 体重对体力的影响
					if (tempCount == 7) {
						// The stamina change drops by one for every 200 of weight above 11000 or
						// below 8000, so weight 12000 costs 5 more stamina.
						if (playerStats[15] - 11000 > 0) {
							loopIndex -= (playerStats[15] - 11000) / 200;
						}
						if (playerStats[15] < 8000) {
							loopIndex -= (8000 - playerStats[15]) / 200;
						}
					}
					// 属性值下限修正
					if (playerStats[tempCount] + loopIndex < 0) {
						// No stat goes below 0: the change is cut to exactly what is left.
						loopIndex = -playerStats[tempCount];
					}
					// Mood, stamina and grades are capped at 100.
					switch (tempCount) {
					case 6:
					case 7:
					case 8:
						// 心情、体力、成绩上限修正
						if (playerStats[tempCount] + loopIndex > 100) {
							loopIndex = 100 - playerStats[tempCount];
						}
						break;
					}
					System.out.println("i:".concat(String.valueOf(loopIndex)));
					// Printed to the console and kept for the next three phases.
					pendingChange = loopIndex;
				} else {
					// 属性值变化值
					loopIndex = pendingChange;
				}
				// 文字绘制
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// The colours fade from dark to light over the four phases, blue for gains and red
				// for losses. Phase 3 also adds the change to the stat.
				switch (spinCount % 4) {
				case 0:
					if (loopIndex > 0) {
						graphics.setColor(38, 108, 180);
					}
					break;
				case 1:
					if (loopIndex > 0) {
						graphics.setColor(38, 108, 180);
					} else {
						graphics.setColor(186, 44, 81);
					}
					break;
				case 2:
					if (loopIndex > 0) {
						graphics.setColor(87, 153, 220);
					} else {
						graphics.setColor(186, 44, 81);
					}
					break;
				case 3:
					if (loopIndex > 0) {
						graphics.setColor(120, 183, 237);
					} else {
						graphics.setColor(243, 140, 167);
					}
					// Applied once, on the fourth display frame of the column.
					playerStats[tempCount] += loopIndex;
					break;
				}
				String text = "";
				if (loopIndex > 0) {
					text = new StringBuffer().append(statNames[tempCount])
							.append(" +").append(loopIndex).toString();// 增加存在+号
				} else {
					text = new StringBuffer().append(statNames[tempCount])
							.append(" ").append(loopIndex).toString();
				}
				// A zero change prints nothing.
				if (loopIndex == 0) {
					text = "";
				}
				if (tempCount == 15) { // 体重显示特殊处理
					// Weight changes are shown in whole units of 200. A change under 200 is
					// printed as a fraction from change / 2, so 30 shows "+0.15" and 10 "+0.05".
					if (loopIndex > 0) {
						if (loopIndex / 200 == 0) {
							text = new StringBuffer().append(statNames[tempCount])
									.append(loopIndex < 20 ? " +0.0" : " +0.").append(loopIndex / 2).toString();
						} else {
							text = new StringBuffer().append(statNames[tempCount])
									.append(" +").append(loopIndex / 200).toString();
						}
					} else {
						if (loopIndex / 200 == 0) {
							text = new StringBuffer().append(statNames[tempCount])
									.append(loopIndex > -20 ? " -0.0" : " -0.").append(Math.abs(loopIndex / 2)).toString();
						} else {
							text = new StringBuffer().append(statNames[tempCount])
									.append(" ").append(loopIndex / 200).toString();
						}
					}
				}
				useSmallFont(graphics);
				// The text rises 5 pixels per phase from y 67.
				graphics.drawString(text, 65, 67 - spinCount % 4 * 5,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		// The count stops while a stage overlay is open, so the event resumes after the overlay
		// closes.
		if (spinCount < 36 && !overlayActive) {
			spinCount++;
		}
		// After 36 frames the event ends and its results are committed.
		if (spinCount >= 36) {
			switch (findEventRow()) {
			case 4:
				// The salon row commits the hairstyle bought, replacing the 8 held during the
				// event.
				playerStats[2] = pickedIndex;
				break;
			case 18:
				// The prayer row saves the game.
				saveProgress();
				break;
			}
			// Columns 19 and up are added straight to the matching playerStats entries, with no
			// bounds and no mood effect.
			for (loopIndex = 19; loopIndex < playerStats.length; loopIndex++) {
				if (eventRow[loopIndex] != 0)
					playerStats[loopIndex] += eventRow[loopIndex];
			}
			playerStats[5] += eventRow[5];
			// Every activity ends at home (location 5) on the wardrobe screen.
			playerStats[0] = 5;
			stateStep = 7;
			// Once the days run out, the contest starts at its welcome page; otherwise a notice
			// shows the days left.
			if (totalDays - playerStats[5] <= 0) {
				eventStep = 0;
				scoreCounter = 0;
				stateStep = 10;
			} else {
				showDialog(new StringBuffer().append("新的一天开始了").append('\n')
						.append("距离比赛还有").append(totalDays - playerStats[5])
						.append("天").toString(), -1);
			}
			pendingKey = 8888;
		}
	}

	/**
	 * Draws a 16 by 16 thumbnail of cloth slot clothIdx. Slots 0 to 3 come from the tops sheet in
	 * 43-pixel steps, and 4 and up from the lower sheet in 56-pixel steps; slot 5 draws that sheet
	 * at x - 75. clothesSheetImage is then drawn over it inside the same clip.
	 */
	void drawClothPreview(Graphics g, int clothIdx, int x, int y) {
		g.setClip(x, y, 0x10, 0x10);
		if (clothIdx <= 3) {
			g.drawImage(clothTopImage, x - 11 - 43 * clothIdx, y - 4,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(clothBottomImage, (x - 19) - 56 * (clothIdx - 4), y - 3,
					Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(clothesSheetImage, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a 19 by 11 thumbnail of lower-item slot shoeIdx, in 19-pixel steps: slots 0 to 2 come
	 * from shoesImage, and 3 and up from shoesUpperImage shifted 20 pixels up.
	 */
	void drawShoePreview(Graphics g, int shoeIdx, int x, int y) {
		g.setClip(x, y, 19, 0xb);
		if (shoeIdx < 3) {
			g.drawImage(shoesImage, x - 19 * shoeIdx, y,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(shoesUpperImage, x - 19 * (shoeIdx - 3), y - 20,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Returns the index of the nth (0-based) entry equal to value, or -1. With clothSlots at {-1,
	 * 1, 1, 1, 0, 0, 0}, findSlot(clothSlots, 0, 1) is 1, nth 2 gives 3, and nth 3 gives -1.
	 * Overwrites the shared innerIndex and tempCount.
	 */
	byte findSlot(byte[] slots, int nth, int value) {
		innerIndex = -1;
		tempCount = 0;
		while (tempCount < slots.length) {
			if (slots[tempCount] == value
					&& nth == ++innerIndex) {
				return (byte) tempCount;
			}
			tempCount++;
		}
		return -1;
	}

	/**
	 * Cloth shop, reached from the shopping centre. Handles keys first, then draws up to four
	 * items on sale (slot value 1), the money, the stock notice and, while confirming, the yes/no
	 * buttons.
	 */
	void paintShopCloth(Graphics g) {
		switch (pendingKey) {
		// 返回按键
		case keySoftRight:
			if (purchaseState == 2)
				purchaseState = 1;
			else {
				purchaseState = 0;
				stateStep = 5;
				shopCursor = 0;
			}
			break;
		// 确认按键
		case keySelect:
			// Second select while confirming: yes buys the item if money allows, and no goes back
			// to browsing.
			if (purchaseState == 2) {
				if (confirmChoice == 0) {
					tempIndex = findSlot(clothSlots, shopCursor, 1);
					if (itemStats[tempIndex + 8][0] > playerStats[9]) {
						purchaseState = 4;
					} else {
						// The item moves to the wardrobe now. Its price goes into the current
						// activity's money column, and the event that follows takes the money off
						// as a stat change.
						clothSlots[tempIndex] = -2;
						eventStats[findEventRow()][9] = (short) (-itemStats[tempIndex + 8][0]);
						shopCursor = 0;
						startEvent();
					}
				} else {
					purchaseState = 1;
				}
			} else {
				// The first select opens the confirmation only when something is on sale.
				if (findSlot(clothSlots, 0, 1) >= 0) {
					confirmChoice = 0;
					purchaseState = 2;
				}
			}
			break;
		// 向上按键
		case keyUp:
			// Moving the cursor also closes the confirmation and clears the failed-purchase
			// notice.
			purchaseState = 1;
			if (shopCursor - 1 >= 0)
				shopCursor--;
			break;
		// 向下按键
		case keyDown:
			purchaseState = 1;
			if (findSlot(clothSlots, shopCursor + 1, 1) >= 0)
				shopCursor++;
			break;
		}
		// 绘制商店页面
		paintCityMap(g, 2);
		drawTileBox(g, 7, 14, 10, 9, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(boardImage, 45, 8, Graphics.TOP | Graphics.LEFT);
		drawShadowText(g, locationNames[playerStats[0] - 1], 62,
				11, 16765271, 7884831, Graphics.TOP | Graphics.LEFT);

		for(loopIndex = 0; loopIndex < 4; loopIndex++) {
			tempIndex = findSlot(clothSlots, loopIndex, 1);
			if (tempIndex < 0) continue;
			drawClothPreview(g, tempIndex, 28, 35 + loopIndex * 25);
			g.setClip(0, 0, screenWidth, screenHeight);
			if (loopIndex == shopCursor) {
				drawShadowText(g, new StringBuffer()
						.append(itemStats[8 + tempIndex][0]).append("元")
						.toString(), 49, 35 + loopIndex * 25 + 3, 15563566,
						0xffffff, Graphics.TOP | Graphics.LEFT);
				if (purchaseState == 4) {
					drawNoticeText(g, failText, 66, 168, 0, 2, 10);
				} else {
					drawNoticeText(g, new StringBuffer().append(
							itemNames[8 + tempIndex][1]).append(hintSuffix)
							.toString(), 66, 168, 0, 2, 12);
				}
			} else {
				drawShadowText(g, new StringBuffer()
						.append(itemStats[8 + tempIndex][0]).append("元")
						.toString(), 49, 35 + loopIndex * 25 + 3, 10320686,
						0xffffff, Graphics.TOP | Graphics.LEFT);
			}
		}
		drawShadowText(g, new StringBuffer().append("金钱  ")
				.append(playerStats[9]).toString(), 25, 133, 10320686,
				0xffffff, Graphics.TOP | Graphics.LEFT);
		if (findSlot(clothSlots, 0, 1) < 0) {
			drawWrappedText(g, noStockText, 25, 40, 0, 5, 6, 15563566,
					0xffffff);
		}
		g.setClip(130, 102, 0x2c, 0x3c);
		g.drawImage(npcImage, 86, 102, Graphics.TOP | Graphics.LEFT);
		if (purchaseState == 2) {
			drawChoiceButtons(g);
		}
		pendingKey = 8888;
	}

	/**
	 * Works like paintShopCloth, but over shoeSlots, with item rows at 15 + slot.
	 */
	void paintShopShoes(Graphics g) {
		switch (pendingKey) {
		case keySoftRight:
			if (purchaseState == 2)
				purchaseState = 1;
			else {
				purchaseState = 0;
				stateStep = 5;
				shopCursor = 0;
			}
			break;
		case keySelect:
			if (purchaseState == 2) {
				if (confirmChoice == 0) {
					tempIndex = findSlot(shoeSlots, shopCursor, 1);
					if (itemStats[tempIndex + 15][0] > playerStats[9]) {
						purchaseState = 4;
					} else {
						shoeSlots[tempIndex] = -2;
						eventStats[findEventRow()][9] = (short) (-itemStats[tempIndex + 15][0]);
						shopCursor = 0;
						startEvent();
					}
				} else {
					purchaseState = 1;
				}
			} else {
				if (findSlot(shoeSlots, 0, 1) >= 0) {
					confirmChoice = 0;
					purchaseState = 2;
				}
			}
			break;
		case keyUp:
			purchaseState = 1;
			if (shopCursor - 1 >= 0)
				shopCursor--;
			break;
		case keyDown:
			purchaseState = 1;
			if (findSlot(shoeSlots, shopCursor + 1, 1) >= 0)
				shopCursor++;
			break;
		}
		paintCityMap(g, 2);
		drawTileBox(g, 7, 14, 10, 9, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(boardImage, 45, 8, Graphics.TOP | Graphics.LEFT);
		drawShadowText(g, locationNames[playerStats[0] - 1], 62,
				11, 16765271, 7884831, Graphics.TOP | Graphics.LEFT);
		for(loopIndex = 0; loopIndex < 4; loopIndex++) {
			tempIndex = findSlot(shoeSlots, loopIndex, 1);
			if (tempIndex < 0) continue;
			drawShoePreview(g, tempIndex, 26, 38 + loopIndex * 25);
			g.setClip(0, 0, screenWidth, screenHeight);
			if (loopIndex == shopCursor) {
				drawShadowText(g, new StringBuffer().append(
						itemStats[15 + tempIndex][0]).append("元").toString(),
						49, 35 + loopIndex * 25 + 3, 15563566, 0xffffff,
						Graphics.TOP | Graphics.LEFT);
				if (purchaseState == 4) {
					drawNoticeText(g, failText, 66, 168, 0, 2, 8);
				} else {
					drawNoticeText(g, new StringBuffer().append(
							itemNames[15 + tempIndex][1]).append(hintSuffix)
							.toString(), 66, 168, 0, 2, 12);
				}
			} else {
				drawShadowText(g, new StringBuffer().append(
						itemStats[15 + tempIndex][0]).append("元").toString(),
						49, 35 + loopIndex * 25 + 3, 10320686, 0xffffff,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		drawShadowText(g, new StringBuffer().append("金钱  ")
				.append(playerStats[9]).toString(), 25, 133, 10320686,
				0xffffff, Graphics.TOP | Graphics.LEFT);
		if (findSlot(shoeSlots, 0, 1) < 0) {
			drawWrappedText(g, noStockText, 25, 40, 0, 5, 6, 15563566,
					0xffffff);
		}
		g.setClip(130, 102, 0x2c, 0x3c);
		g.drawImage(npcImage, 86, 102, Graphics.TOP | Graphics.LEFT);
		if (purchaseState == 2) {
			drawChoiceButtons(g);
		}
		pendingKey = 8888;
	}

	/**
	 * Hair salon. Works like paintShopCloth, but over hairSlots, with a four-row window that
	 * scrolls through shopScroll.
	 */
	void paintShopHair(Graphics g) {
		switch (pendingKey) {
		case keySoftRight:
			if (purchaseState == 2)
				purchaseState = 1;
			else {
				purchaseState = 0;
				stateStep = 5;
				shopCursor = 0;
				shopScroll = 0;
			}
			break;
		case keySelect:
			if (purchaseState == 2) {
				if (confirmChoice == 0) {
					tempIndex = findSlot(hairSlots, shopCursor, 1);
					if (itemStats[tempIndex][0] > playerStats[9])
						purchaseState = 4;
					else {
						pickedIndex = (byte) tempIndex;
						eventStats[findEventRow()][9] = (short) (-itemStats[tempIndex][0]);
						shopCursor = 0;
						shopScroll = 0;
						// The new hairstyle takes effect now. The old one's stats are removed and
						// it goes back on sale (1); the new one's stats are added and it is marked
						// worn (-1).
						applyItemStats(playerStats[2], -1);
						hairSlots[playerStats[2]] = 1;
						applyItemStats(pickedIndex, 1);
						hairSlots[pickedIndex] = -1;
						// playerStats[2] holds 8 until the event ends, when it becomes
						// pickedIndex.
						playerStats[2] = 8;
						startEvent();
					}
				} else {
					purchaseState = 1;
				}
			} else {
				if (findSlot(hairSlots, 0, 1) >= 0) {
					confirmChoice = 0;
					purchaseState = 2;
				}
			}
			break;
		case keyUp:
			purchaseState = 1;
			// Up on the top row scrolls the window. With shopScroll 1 and shopCursor 0, shopCursor
			// drops to -1, so shopScroll goes to 0 and the cursor stays at 0.
			if (shopCursor - 1 + shopScroll >= 0)
				shopCursor--;
			if (shopCursor < 0) {
				shopScroll--;
				shopCursor = 0;
			}
			break;
		case keyDown:
			purchaseState = 1;
			if (findSlot(hairSlots, shopScroll + shopCursor + 1, 1) >= 0)
				shopCursor++;
			// Down past the fourth row scrolls the window by one instead of moving the cursor.
			if (shopCursor > 3) {
				shopScroll++;
				shopCursor = 3;
			}
			break;
		}
		paintCityMap(g, 2);
		drawTileBox(g, 7, 14, 10, 9, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(boardImage, 45, 8, Graphics.TOP | Graphics.LEFT);
		drawShadowText(g, locationNames[playerStats[0] - 1], 62,
				11, 16765271, 7884831, Graphics.TOP | Graphics.LEFT);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			tempIndex = findSlot(hairSlots, loopIndex + shopScroll, 1);
			if (tempIndex < 0) continue;
			g.setClip(0, 0, screenWidth, screenHeight);
			if (loopIndex == shopCursor) {
				drawShadowText(g, new StringBuffer().append(
						itemNames[tempIndex][0]).append(" ").append(
						itemStats[tempIndex][0]).append("元").toString(), 20,
						35 + loopIndex * 25 + 3, 15563566, 0xffffff,
						Graphics.TOP | Graphics.LEFT);
				if (purchaseState == 4) {
					drawNoticeText(g, failText, 66, 168, 0, 2, 8);
				} else if (tempIndex != 1) {
					drawNoticeText(g, new StringBuffer().append(
							itemNames[tempIndex][1]).append(hintSuffix)
							.toString(), 66, 168, 0, 2, 12);
				} else {
					drawNoticeText(g, "要恢复原来的发型吗?", 66, 168, 0, 2, 8);
				}
			} else {
				drawShadowText(g, new StringBuffer().append(
						itemNames[tempIndex][0]).append(" ").append(
						itemStats[tempIndex][0]).append("元").toString(), 20,
						35 + loopIndex * 25 + 3, 10320686, 0xffffff,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		drawShadowText(g, new StringBuffer().append("金钱  ")
				.append(playerStats[9]).toString(), 25, 133, 10320686,
				0xffffff, Graphics.TOP | Graphics.LEFT);
		if (findSlot(hairSlots, 0, 1) < 0) {
			drawWrappedText(g, noStockText, 25, 40, 0, 5, 6, 15563566,
					0xffffff);
		}
		// Scroll arrows show when items lie above the window or a fifth item lies below it.
		if (shopScroll > 0) {
			g.setClip(1, 39, 17, 18);
			g.drawImage(barUpDownImage, -16, 39, Graphics.TOP
					| Graphics.LEFT);
		}
		if (findSlot(hairSlots, shopScroll + 4, 1) >= 0) {
			g.setClip(1, 118, 17, 18);
			g.drawImage(barUpDownImage, 1, 118, Graphics.TOP
					| Graphics.LEFT);
		}
		g.setClip(130, 102, 44, 60);
		g.drawImage(npcImage, 86, 102, Graphics.TOP | Graphics.LEFT);
		if (purchaseState == 2) {
			drawChoiceButtons(g);
		}
		pendingKey = 8888;
	}

	/**
	 * Show company shop with three fixed shows in rows 21 to 23. No slots track them, so each show
	 * can be bought any number of times.
	 */
	void paintShopShows(Graphics g) {
		switch (pendingKey) {
		case keySoftRight:
			if (purchaseState == 2)
				purchaseState = 1;
			else {
				purchaseState = 0;
				stateStep = 5;
				shopCursor = 0;
			}
			break;
		case keySelect:
			if (purchaseState == 2) {
				if (confirmChoice == 0) {
					if (itemStats[shopCursor + 21][0] > playerStats[9]) {
						purchaseState = 4;
					} else {
						// Writes both the price into the money column and the show's fame gain
						// into column 12 of the current row. Buying the dance show thus costs 350
						// and adds 70 fame through the event.
						eventStats[findEventRow()][9] = (short) (-itemStats[shopCursor + 21][0]);
						eventStats[findEventRow()][12] = itemStats[shopCursor + 21][1];
						shopCursor = 0;
						startEvent();
					}
				} else {
					purchaseState = 1;
				}
			} else {
				confirmChoice = 0;
				purchaseState = 2;
			}
			break;
		case keyUp:
			purchaseState = 1;
			if (shopCursor - 1 >= 0)
				shopCursor--;
			break;
		case keyDown:
			purchaseState = 1;
			// The cursor stops at the third show.
			if (shopCursor < 2)
				shopCursor++;
			break;
		}
		paintCityMap(g, 2);
		drawTileBox(g, 7, 14, 10, 9, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(boardImage, 45, 8, Graphics.TOP | Graphics.LEFT);
		drawShadowText(g, locationNames[playerStats[0] - 1], 62,
				11, 16765271, 7884831, Graphics.TOP | Graphics.LEFT);
		
		for(loopIndex = 0; loopIndex < 3; loopIndex++) {
			tempIndex = 21 + loopIndex;
			if (tempIndex < 0) continue;
			g.setClip(0, 0, screenWidth, screenHeight);
			if (loopIndex == shopCursor) {
				drawShadowText(g, new StringBuffer().append(
						itemNames[tempIndex][0]).append(" ").append(
						itemStats[tempIndex][0]).append("元").toString(), 20,
						35 + loopIndex * 25 + 3, 15563566, 0xffffff,
						Graphics.TOP | Graphics.LEFT);
				if (purchaseState == 4)
					drawNoticeText(g, failText, 66, 168, 0, 2, 8);
				else
					drawNoticeText(g, new StringBuffer().append(
							itemNames[tempIndex][1]).append(hintSuffix)
							.toString(), 66, 168, 0, 2, 12);
			} else {
				drawShadowText(g, new StringBuffer().append(
						itemNames[tempIndex][0]).append(" ").append(
						itemStats[tempIndex][0]).append("元").toString(), 20,
						35 + loopIndex * 25 + 3, 10320686, 0xffffff,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		drawShadowText(g, new StringBuffer().append("金钱  ")
				.append(playerStats[9]).toString(), 25, 133, 10320686,
				0xffffff, Graphics.TOP | Graphics.LEFT);

		g.setClip(130, 102, 44, 60);
		g.drawImage(npcImage, 86, 102, Graphics.TOP | Graphics.LEFT);
		if (purchaseState == 2) {
			drawChoiceButtons(g);
		}
		pendingKey = 8888;
	}

	/**
	 * Returns the stateStep of the shop an option opens (1 cloth, 2 hair, 3 lower items, 4 shows),
	 * or 0 when the option runs an activity directly.
	 */
	byte findEventType() {
		if (playerStats[0] - 1 == 1 && playerStats[1] == 2) {// 购物中心-名牌服装店
			return 1;
		}
		if (playerStats[0] - 1 == 1 && playerStats[1] == 0) {// 购物中心-美发设计
			return 2;
		}
		if (playerStats[0] - 1 == 1 && playerStats[1] == 3) {// 购物中心-流行时装店
			return 3;
		}
		if (playerStats[0] - 1 == 2 && playerStats[1] == 0) {// 演出公司-娱乐表演
			return 4;
		}
		return 0;
	}

	/**
	 * Location menu. Draws the map backdrop and the option list, the money notice and the
	 * confirmation, then handles back and select.
	 */
	void paintStageMenu(Graphics g) {
		paintCityMap(g, 1);
		paintStageChoice(g);
		if (moneyShortFlag == 1) {
			drawNoticeText(g, "抱歉，您的钱不够", 66, 168, 0, 2, 8);
		}
		if (purchaseState == 2) {
			drawChoiceButtons(g);
		}
		// paintStageChoice ran first and has already used up and down and, in state 0, back; this
		// switch sees only the keys it left.
		switch (pendingKey) {
		case keySoftRight:
			switch (purchaseState) {
			case 1:
				purchaseState = 0;
				break;
			case 2:// 返回确定
				if (findEventType() == 0) {
					purchaseState = 0;
				} else {
					purchaseState = 1;
				}
				break;
			}
			moneyShortFlag = 0;
			break;
		case keySelect:
			switch (purchaseState) {
			case 0:// 执行
				// The last option leaves to the map and shop options open their shop. Any other
				// option needs money plus the row's money change to be at least 0.
				if (playerStats[1] < jobNames[playerStats[0] - 1].length - 1) {
					if (findEventType() == 0) {
						System.out.println(findEventRow() + ":"
								+ eventStats[findEventRow()][9]);
						// For the beauty treatment (-300) with 250 money, 250 - 300 = -50, so the
						// notice shows instead of the confirmation.
						if (playerStats[9] + eventStats[findEventRow()][9] >= 0) {
							confirmChoice = 0;
							purchaseState = 2;
						} else {
							moneyShortFlag = 1;
						}
					} else {
						purchaseState = 1;
						// The shop number from findEventType is used directly as stateStep.
						stateStep = findEventType();
					}
				} else {
					stateStep = 0;
				}
				break;
			case 2:// 执行
				if (confirmChoice == 0) {
					// Yes starts the activity event.
					startEvent();
				} else {
					if (findEventType() == 0) {
						purchaseState = 0;
					} else {
						purchaseState = 1;
					}
				}
				break;
			}
			break;
		}
		pendingKey = 8888;
	}

	/**
	 * Draws the avatar from layered sprite strips: the body, then a face frame, the lower item,
	 * the cloth and the hair, each clipped to the 45-pixel frame chosen by the worn index. mode
	 * sets the clip size: 0 is full screen, 1 a 57 by 29 crop for the wheel, and 2 full width by
	 * 60 for portraits.
	 */
	void drawPlayerAvatar(Graphics g, int x, int y, int mode) {
		blinkFlag = 0;
		// blinkCounter goes up by one per call. Counts 20 and 23 draw the closed-eyes frame,
		// giving a double blink in each 26-call cycle.
		if (blinkCounter == 20 || blinkCounter == 23) {
			blinkFlag = 1;
		}
		if (blinkCounter > 25) {
			blinkCounter = 0;
		}
		blinkCounter++;
		switch (mode) {
		case 0:
			tempSize = screenWidth;
			tempValue = screenHeight;
			break;
		case 1:
			tempSize = 57;
			tempValue = 29;
			break;
		case 2:
			tempSize = screenWidth;
			tempValue = 60;
			break;
		default:
		}
		g.setClip(x, y, tempSize, tempValue);
		g.drawImage(bodyImage, x, y, Graphics.TOP | Graphics.LEFT);
		// Face frame 1 is used above mood 85, frame 2 below 60, and frame 3 while blinking. Frame
		// 0 is the face already in the body image, so nothing is drawn over it.
		tempIndex = playerStats[6] > 85 ? 1 : playerStats[6] >= 60 ? 0 : 2; 
		if (tempIndex != 0 || blinkFlag != 0) {
			g.setClip(x + 17, y + 9, 23, tempValue);
			g.drawImage(faceImage, x + 17 - 23 * (blinkFlag == 1 ? 3 : tempIndex), y + 9,
					Graphics.TOP | Graphics.LEFT);
		}
		// In modes 1 and 2 the clip height for the lower item (29 - 98 or 60 - 98) is negative, so
		// that layer is left out.
		if (playerStats[4] >= 0) {
			if (playerStats[4] < 3) {
				g.setClip(x, y + 56, 45, tempValue - 98);
				g.drawImage(shoesImage, x - 45 * playerStats[4], y + 56,
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.setClip(x, y + 56, 45, tempValue - 98);
				g.drawImage(shoesUpperImage, x - 45 * (playerStats[4] - 3), y + 56, 
						Graphics.TOP | Graphics.LEFT);
			}
		}
		// Cloth 0 to 3 come from the tops sheet, and 4 and up from the lower sheet.
		if (playerStats[3] <= 3) {
			g.setClip(x + 4, y + 31, 45, tempValue - 27);
			g.drawImage(clothTopImage, (x + 4) - 45 * playerStats[3], y + 31,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(x, y + 31, 45, tempValue - 27);
			g.drawImage(clothBottomImage, (x + 4) - 45 * (playerStats[3] - 4), y + 31,
					Graphics.TOP | Graphics.LEFT);
		}
		// The hair frame is playerStats[2], so hair 8 during a salon event draws the ninth frame.
		g.setClip(x + 1, y - 5, 45, tempValue + 9);
		g.drawImage(hairImage, (x + 1) - 45 * playerStats[2], y - 5,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Adds (multiplier 1) or removes (multiplier -1) an item's three stat pairs. Wearing row 0
	 * adds 300 charm and 150 intelligence; an empty pair has index 0 and amount 0, so it adds
	 * nothing.
	 */
	void applyItemStats(int itemIdx, int multiplier) {
		playerStats[itemStats[itemIdx][1]] += itemStats[itemIdx][2] * multiplier;
		playerStats[itemStats[itemIdx][3]] += itemStats[itemIdx][4] * multiplier;
		playerStats[itemStats[itemIdx][5]] += itemStats[itemIdx][6] * multiplier;
	}

	/**
	 * Draws a cols by rows box of 16-pixel tiles from laceImage. Corners, edges and fill come from
	 * tile columns 0 to 8, and mode picks the sheet row, which is the frame style. An 11 by 13 box
	 * covers the screen. Overwrites loopIndex and innerIndex.
	 */
	void drawTileBox(Graphics g, int x, int y, int cols, int rows,
			int mode) {
		cols--;
		rows--;
		drawTile(g, x, y, 2, mode);
		drawTile(g, x, y + rows * tileSize, 0, mode);
		drawTile(g, x + cols * tileSize, y, 3, mode);
		drawTile(g, x + cols * tileSize, y + rows * tileSize, 1, mode);
		
		for (loopIndex = 1; loopIndex < cols; loopIndex++) {
			drawTile(g, x + loopIndex * tileSize, y, 5, mode);
			drawTile(g, x + loopIndex * tileSize, y + rows * tileSize, 4, mode);
		}
		for (loopIndex = 1; loopIndex < rows; loopIndex++) {
			drawTile(g, x, y + loopIndex * tileSize, 6, mode);
			drawTile(g, x + cols * tileSize, y + loopIndex * tileSize, 7, mode);
		}
		for (loopIndex = 1; loopIndex < cols; loopIndex++) {
			for (innerIndex = 1; innerIndex < rows; innerIndex++) {
				drawTile(g, x + loopIndex * tileSize, y + innerIndex * tileSize,
						8, mode);
			}
		}
	}

	/**
	 * Clips to one tile and shifts the sheet so its tile at column tileX, row tileY lands in that
	 * spot.
	 */
	void drawTile(Graphics g, int x, int y, int tileX, int tileY) {
		g.setClip(x, y, tileSize, tileSize);
		g.drawImage(laceImage, x - tileSize * tileX, y - tileSize * tileY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns the row of the nth (0-based) priced item between start and end inclusive, skipping
	 * rows with price 0, or -1 if there is none. For start 8 and end 14, row 8 has no price, so
	 * nth 0 gives row 9. Overwrites innerIndex.
	 */
	int findItemByIndex(int nth, int start, int end) {
		int count = 0;
		if (nth < 0)
			return -1;
		for (innerIndex = start; innerIndex <= end; innerIndex++) {
			if (count == nth && itemStats[innerIndex][0] > 0) {
				return innerIndex;
			}
			if (itemStats[innerIndex][0] > 0) {
				count++;
			}
		}
		return -1;
	}

	/**
	 * Counts rows with a nonzero price between start and end inclusive; 8 to 14 gives 6.
	 */
	int countItems(int start, int end) {
		int count = 0;
		for (innerIndex = start; innerIndex <= end; innerIndex++) {
			if (itemStats[innerIndex][0] > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Opens a message over any screen. paintFrame draws it and routes keys to it until its last
	 * page is passed.
	 */
	public void showDialog(String text, int mode) {
		dialogText = text;
		dialogMode = mode;
		dialogActive = true;
		dialogPosition = 0;
	}

	/**
	 * Select, the left soft key and down go to the next page, and up goes back. paintDialog closes
	 * the dialog when the page runs past the text.
	 */
	void updateDialog() {
		switch (pendingKey) {
		case keySelect:
		case keySoftLeft:
		case keyDown:
			dialogPosition++;
			break;
		case keyUp:
			if (dialogPosition > 0)
				dialogPosition--;
			break;
		}
		pendingKey = 8888;
	}

	/**
	 * Builds stages from the stage table resource. With mode -1 or less, the table is looked up by
	 * name inside a pack resource (a 4-byte header, an entry count, then a name and size for each
	 * entry); otherwise it is read directly.
	 */
	void loadStages(int mode) {
		DataInputStream stream = null;
		InputStream inputStream = null;
		String packPath = "/a.dat";
		String tablePath = "/a.dat";
		try {
			// Entries before the wanted one are skipped by their stored size. After the match, the
			// stream sits at the start of that entry's data.
			if (mode <= -1) {
				inputStream = GameMidlet.instance.getClass().getResourceAsStream(packPath);
				stream = new DataInputStream(inputStream);
				stream.skipBytes(4);

				byte entryCount = stream.readByte();
				for (int i = 0; i < entryCount; i++) {
					byte nameLength = stream.readByte();
					byte nameBytes[] = new byte[nameLength];
					stream.readFully(nameBytes, 0, nameLength);
					String s = new String(nameBytes, "ISO8859_1");
					int entrySize = stream.readInt();
					if (s.equals(tablePath))
						break;
					stream.skipBytes(entrySize);
				}
			} else {
				inputStream = GameMidlet.instance.getClass().getResourceAsStream(tablePath);
				stream = new DataInputStream(inputStream);
			}
			// Record layout per stage: an activity row byte; range start, range end, probability
			// and state ints; then counted lists of conditions (two ints each), lines (a length,
			// that many UTF-8 bytes and a speaker int) and effects (two ints each); and finally
			// the next event int. Counts are signed bytes, so a list holds at most 127 entries.
			byte stageCount = stream.readByte();
			stages = new Stage[stageCount];
			loopIndex = 0;
			while (loopIndex < stages.length) {
				Stage stage = new Stage();
				stage.actionIndex = stream.readByte();
				stage.rangeStart = stream.readInt();
				stage.rangeEnd = stream.readInt();
				stage.probability = stream.readInt();
				stage.state = (byte) stream.readInt();

				tempCount = stream.readByte();
				stage.initConditions(tempCount);
				
				innerIndex = 0;
				while (innerIndex < tempCount) {
					stage.addCondition(stream.readInt(), stream.readInt());
					innerIndex++;
				}
				tempCount = stream.readByte();
				stage.initLines(tempCount);
				
				innerIndex = 0;
				while (innerIndex < tempCount) {
					tempValue = stream.readInt();
					byte textBytes[] = new byte[tempValue];
					stream.readFully(textBytes, 0, tempValue);
					String s = new String(textBytes, "UTF-8");
					textBytes = null;
					int speaker = stream.readInt();
					stage.addLine(s, speaker);
					innerIndex++;
				}
				tempCount = stream.readByte();
				stage.initEffects(tempCount);
				
				innerIndex = 0;
				while (innerIndex < tempCount) {
					stage.addEffect(stream.readInt(), stream.readInt());
					innerIndex++;
				}
				stage.nextEvent = stream.readInt();
				stages[loopIndex] = stage;
				loopIndex++;
			}
			stream.close();
			stream = null;
			inputStream = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		pendingKey = 8888;
		System.gc();
	}

	/**
	 * Draws the open dialog and ends it once its page is past the text. In notice mode (-1) the
	 * box is 8 by 4 tiles at (27, 137) with 3 lines per page. Otherwise it is 11 by 6 at (0, 57)
	 * with 4 lines, plus an NPC frame for modes 0 to 9 or the player's portrait for mode 10, which
	 * moves the text 70 pixels right.
	 */
	void paintDialog(Graphics g) {
		int y = 137;
		int x = 3;
		int cols = 27;
		int rows = 4;
		int maxLines = 8;
		int textX = cols + 15;
		int textY = y + 8;
		// From here on, x holds the lines per page, cols the box's left edge, and maxLines the
		// box's width in tiles.
		if (dialogMode >= 0) {// 角色模式
			y = 57;
			x = 4;
			cols = 0;
			rows = 6;
			maxLines = 11;
			textX = cols + 15;
			textY = y + 16;
		}
		if (dialogMode == 10) {// 主角模式
			textX = cols + 70;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		useSmallFont(g);
		if (dialogMode == -1) {
			drawTileBox(g, cols, y, maxLines, rows, 1);// 提示框
		} else {
			drawTileBox(g, cols, y, maxLines, rows, 0);// 对话框
		}
		if (dialogMode >= 0 && dialogMode < 10) {
			g.setClip(120, 74, 0x2c, 0x3c);
			g.drawImage(npcImage, 120 - 44 * dialogMode,
					74, Graphics.TOP | Graphics.LEFT);// 右侧对话角色
		}
		if (dialogMode == 10) {
			drawPlayerAvatar(g, 12, 82, 2);// 自己对话
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		int lineCount = 0;
		int colCount = 0;
		int pos;
		// Skips dialogPosition pages of lines. The notice "新的一天开始了\n距离比赛还有300天" wraps into three
		// lines; page 0 shows all of them, and moving to page 1 skips past the end, which closes
		// the notice.
		for (pos = 0; pos < dialogText.length() && lineCount / x < dialogPosition; pos++) {
			if (++colCount >= charsPerLine || dialogText.charAt(pos) == '\n') {
				lineCount++;
				colCount = 0;
			}
		}
		if (pos < dialogText.length()) {
			if (dialogMode == -1) {// 提示框
				drawWrappedText(g, dialogText, textX, textY, pos, x, charsPerLine, 12068920, 0xffffff);
			} else {
				drawWrappedText(g, dialogText, textX, textY, pos, x, charsPerLine, 20592, 0xffffff);
			}
		} else {
			// Paging past the end closes the dialog, so the last advance key also closes it.
			dialogPosition = 0;
			dialogText = "";
			dialogActive = false;
		}
	}

	void useSmallFont(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	}

	void drawNoticeText(Graphics g, String text, int x, int y,
			int startChar, int maxLines, int maxCharsPerLine) {
		drawWrappedText(g, text, x, y, startChar, maxLines, maxCharsPerLine,
				12068920, 0xffffff);
	}

	/**
	 * Draws text from startIndex as up to maxLines lines, 16 pixels apart. A line ends after
	 * maxCharsPerLine characters, at '\n', or at the text's last character; '\n' and '&' are not
	 * drawn.
	 */
	void drawWrappedText(Graphics g, String text, int x, int y,
			int startIndex, int maxLines, int maxCharsPerLine,
			int textColor, int shadowColor) {
		String buildingLine = "";
		int lineCounting = 0;
		int charCounting = 0;
		while (startIndex < text.length() && lineCounting < maxLines) {
			if (text.charAt(startIndex) != '\n' && text.charAt(startIndex) != '&')
				buildingLine = new StringBuffer().append(buildingLine).append(
						text.charAt(startIndex)).toString();
			charCounting++;
			// '&' counts as a character and then restarts the count, so a line can run past
			// maxCharsPerLine across an '&'.
			if (charCounting >= maxCharsPerLine || text.charAt(startIndex) == '\n'
					|| startIndex >= text.length() - 1) {
				drawShadowText(g, buildingLine, x, y + (lineCounting << 4) + 2, textColor, shadowColor, Graphics.TOP | Graphics.LEFT);
				lineCounting++;
				charCounting = 0;
				buildingLine = "";
			}
			// '&' 处重新计算行内字数
			if (text.charAt(startIndex) == '&')
				charCounting = 0;
			startIndex++;
		}
	}

	/**
	 * Writes the name, all of playerStats, the three slot arrays, and each stage's state and
	 * probability into one record. loadProgress reads the same fields in the same order, so
	 * changing the order or any array length means changing both methods. Any exception ends the
	 * save without a message.
	 */
	public void saveProgress() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			dataOutputStream.writeUTF(statNames[0]);
			for (loopIndex = 0; loopIndex < playerStats.length; loopIndex++)
				dataOutputStream.writeInt(playerStats[loopIndex]);

			for (loopIndex = 0; loopIndex < hairSlots.length; loopIndex++)
				dataOutputStream.writeByte(hairSlots[loopIndex]);

			for (loopIndex = 0; loopIndex < clothSlots.length; loopIndex++)
				dataOutputStream.writeByte(clothSlots[loopIndex]);

			for (loopIndex = 0; loopIndex < shoeSlots.length; loopIndex++)
				dataOutputStream.writeByte(shoeSlots[loopIndex]);

			for (loopIndex = 0; loopIndex < stages.length; loopIndex++) {
				dataOutputStream.writeByte(stages[loopIndex].state);
				dataOutputStream.writeInt(stages[loopIndex].probability);
			}

			byte bytes[] = byteArrayOutputStream.toByteArray();
			dataOutputStream.close();
			dataOutputStream = null;
			byteArrayOutputStream.close();
			byteArrayOutputStream = null;
			RecordStore recordStore = RecordStore.openRecordStore("sunx_sg",
					true);
			// Record IDs start at 1, so the first record added is the one overwritten later.
			if (recordStore.getNumRecords() <= 0)
				recordStore.addRecord(bytes, 0, bytes.length);
			else
				recordStore.setRecord(1, bytes, 0, bytes.length);
			recordStore.closeRecordStore();
			recordStore = null;
			bytes = null;
			System.gc();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Reads the save back in saveProgress's order; stages must already be loaded, because the loop
	 * runs over stages.length. It then opens the wardrobe with a days-left notice, or the contest
	 * if no days remain. Returns 0 with a no-save notice when the store is empty, and 1 after a
	 * load or an exception.
	 */
	public byte loadProgress() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("sunx_sg",
					true);
			if (recordStore.getNumRecords() > 0) {
				byte bytes[] = recordStore.getRecord(1);
				recordStore.closeRecordStore();
				recordStore = null;
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						bytes);
				bytes = null;
				DataInputStream dataInputStream = new DataInputStream(
						byteArrayInputStream);
				statNames[0] = dataInputStream.readUTF();

				for (loopIndex = 0; loopIndex < playerStats.length; loopIndex++)
					playerStats[loopIndex] = dataInputStream.readInt();

				for (loopIndex = 0; loopIndex < hairSlots.length; loopIndex++)
					hairSlots[loopIndex] = dataInputStream.readByte();

				for (loopIndex = 0; loopIndex < clothSlots.length; loopIndex++)
					clothSlots[loopIndex] = dataInputStream.readByte();

				for (loopIndex = 0; loopIndex < shoeSlots.length; loopIndex++)
					shoeSlots[loopIndex] = dataInputStream.readByte();

				for (loopIndex = 0; loopIndex < stages.length; loopIndex++) {
					stages[loopIndex].state = dataInputStream.readByte();
					stages[loopIndex].probability = dataInputStream.readInt();
				}

				dataInputStream.close();
				dataInputStream = null;
				byteArrayInputStream.close();
				byteArrayInputStream = null;
				System.gc();
				screenState = 2;
				stateStep = 7;
				clothesTab = 0;
				flickerFrame = 0;
				selectedIndex = 0;
				shopFlag = 0;
				if (totalDays - playerStats[5] <= 0) {
					eventStep = 0;
					scoreCounter = 0;
					stateStep = 10;
					return 1;
				}
				showDialog(new StringBuffer().append("新的一天开始了").append('\n')
						.append("距离比赛还有").append(totalDays - playerStats[5])
						.append("天").toString(), -1);
				return 1;
			}
			// Opening with create set to true makes an empty store on first use, so this path is
			// the normal no-save case.
			recordStore.closeRecordStore();
			recordStore = null;
			showDialog("\n    没有进度", -1);
			return 0;
		} catch (Exception exception) {
			exception.printStackTrace();
			return 1;
		}
	}

	/**
	 * The shadow is drawn first, one pixel right and down, so the text lands on top of it.
	 */
	void drawShadowText(Graphics g, String text, int x, int y, int textColor, int shadowColor, int anchor) {
		g.setColor(shadowColor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	// m.d
	void loadWheelImages() {
		// Reads the wheel pictures from a resource with the same container layout as the other
		// image loaders. Each entry's name is a decimal index into wheelImages, whose size is the
		// entry count.
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = GameMidlet.instance.getClass().getResourceAsStream("/m.d");
			dataInputStream = new DataInputStream(inputStream);
			dataInputStream.skipBytes(4);
			byte resourceCount = dataInputStream.readByte();
			wheelImages = new Image[resourceCount];
			for (int i = 0; i < resourceCount; i++) {
				byte nameLength = dataInputStream.readByte();
				byte nameBytes[] = new byte[nameLength];
				dataInputStream.readFully(nameBytes, 0, nameLength);
				String indexText = new String(nameBytes, "ISO8859_1");
				int imageSize = dataInputStream.readInt();
				byte imageData[] = new byte[imageSize];
				dataInputStream.readFully(imageData, 0, imageSize);
				tempIndex = Integer.parseInt(indexText);
				wheelImages[tempIndex] = Image.createImage(imageData, 0,
						imageData.length);
			}
			dataInputStream.close();
			dataInputStream = null;
			inputStream = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// r.d
	void loadBodyImages() {
		// Loads the avatar layers and the NPC sheet from a resource container: a 4-byte header is
		// skipped, then an entry count is read, then for each entry a name length, the name, a
		// data size and the image bytes. Images with names not listed are decoded but not kept.
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		byte bodyBytes[] = null;
		try {
			inputStream = GameMidlet.instance.getClass().getResourceAsStream("/r.d");
			dataInputStream = new DataInputStream(inputStream);
			dataInputStream.skipBytes(4);
			byte resourceCount = dataInputStream.readByte();
			for (int i = 0; i < resourceCount; i++) {
				byte nameLength = dataInputStream.readByte();
				byte nameBytes[] = new byte[nameLength];
				dataInputStream.readFully(nameBytes, 0, nameLength);
				String imgName = new String(nameBytes, "ISO8859_1");
				int imageSize = dataInputStream.readInt();
				bodyBytes = new byte[imageSize];
				dataInputStream.readFully(bodyBytes, 0, imageSize);
				Image img = Image.createImage(bodyBytes, 0, bodyBytes.length);
				if (imgName.equals("body.png"))
					bodyImage = img;
				if (imgName.equals("face.png"))
					faceImage = img;
				if (imgName.equals("cloth00.png"))
					clothTopImage = img;
				if (imgName.equals("cloth01.png"))
					clothBottomImage = img;
				if (imgName.equals("shoes00.png"))
					shoesImage = img;
				if (imgName.equals("shoes01.png"))
					shoesUpperImage = img;
				if (imgName.equals("hair.png"))
					hairImage = img;
				if (imgName.equals("npc.png"))
					npcImage = img;
			}
			dataInputStream.close();
			dataInputStream = null;
			inputStream = null;
			bodyBytes = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// o.d
	void loadUiImages() {
		// Same container layout, loading the UI sheets used for boxes, buttons, bars and hearts.
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = GameMidlet.instance.getClass().getResourceAsStream("/o.d");
			dataInputStream = new DataInputStream(inputStream);
			dataInputStream.skipBytes(4);
			byte resourceCount = dataInputStream.readByte();
			for (int i = 0; i < resourceCount; i++) {
				byte nameLength = dataInputStream.readByte();
				byte nameBytes[] = new byte[nameLength];
				dataInputStream.readFully(nameBytes, 0, nameLength);
				String name = new String(nameBytes, "ISO8859_1");
				int imageSize = dataInputStream.readInt();
				byte imgData[] = new byte[imageSize];
				dataInputStream.readFully(imgData, 0, imageSize);
				Image img = Image.createImage(imgData, 0, imgData.length);
				if (name.equals("lace.png"))
					laceImage = img;
				if (name.equals("board.png"))
					boardImage = img;
				if (name.equals("bar.png"))
					barImage = img;
				if (name.equals("cloud.png"))
					cloudImage = img;
				if (name.equals("car.png"))
					carImage = img;
				if (name.equals("choice.png"))
					choiceImage = img;
				if (name.equals("choicepress.png"))
					choicePressImage = img;
				if (name.equals("round.png"))
					roundImage = img;
				if (name.equals("heart.png"))
					heartImage = img;
				if (name.equals("cloths.png"))
					clothesSheetImage = img;
				if (name.equals("barupdown.png"))
					barUpDownImage = img;
				if (name.equals("flower00.png"))
					flower0Image = img;
				if (name.equals("flower01.png"))
					flower1Image = img;
				if (name.equals("m.png"))
					mImage = img;
				if (name.equals("queen.png"))
					queenImage = img;
			}
			dataInputStream.close();
			dataInputStream = null;
			inputStream = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ma.d
	void loadTitleImages() {
		// Same container layout, loading the title, map and contest stage backgrounds.
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = GameMidlet.instance.getClass().getResourceAsStream("/ma.d");
			dataInputStream = new DataInputStream(inputStream);
			dataInputStream.skipBytes(4);
			byte resourceCount = dataInputStream.readByte();
			for (int i = 0; i < resourceCount; i++) {
				byte nameLength = dataInputStream.readByte();
				byte nameBytes[] = new byte[nameLength];
				dataInputStream.readFully(nameBytes, 0, nameLength);
				String name = new String(nameBytes, "ISO8859_1");
				int imageSize = dataInputStream.readInt();
				byte imgData[] = new byte[imageSize];
				dataInputStream.readFully(imgData, 0, imageSize);
				Image img = Image.createImage(imgData, 0, imgData.length);
				if (name.equals("titlebottom.png"))
					titleBottomImage = img;
				if (name.equals("title.png"))
					titleImage = img;
				if (name.equals("map.png"))
					mapImage = img;
				if (name.equals("stage.png"))
					stageImage = img;
			}
			dataInputStream.close();
			dataInputStream = null;
			inputStream = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 概率测试（千分比）
	public boolean rollChance(int probability) {
		// Per-mille roll: the remainder of a random int by 1000 lies between -999 and 999, and its
		// absolute value between 0 and 999. Probability 250 passes about a quarter of the time,
		// 1000 or more always passes, and 0 never does.
		if (Math.abs(random.nextInt() % 1000) < probability)
			return true;
		return false;
	}

	/**
	 * Only the last key pressed between two frames is kept. Fire and code -10 become keySelect, so
	 * they act like the 5 key.
	 */
	public void keyPressed(int i) {
		pendingKey = i;
		if (i == -10 || i == keyFire)
			pendingKey = keySelect;
	}

	public void keyReleased(int i) {}

	/**
	 * Leaving the app during play opens the pause menu on return. A running event or the contest
	 * goes on where it stood instead.
	 */
	public void hideNotify() {
		if (screenState == 2 && stateStep != 8 && stateStep != 10) {
			stateStep = 6;
		}
	}
}
