/*
 * Holds the game's fixed content as in-memory tables: item, skill, attribute and place names,
 * numeric rows for items, skills and monsters, experience thresholds, drop lists and scripted
 * dialogue. The speaker names and both dialogue tables are static and filled by static
 * initializers when the class loads, so every instance shares them. All other tables are built in
 * the constructor, so each instance gets its own arrays. Several tables are parallel arrays
 * matched only by index, and no shown code checks that their lengths agree.
 */
package unnamed;

public class GameData {
	
	/**
	 * Has 26 names, the same count as the rows of itemStats and the highest index used in the
	 * first four rows of sceneEvents.
	 */
	public String[] weaponsAndItems = {"木剑","铁剑","青龙宝剑","断肠剑","天地剑","麻布衣","丝绸衣","竹甲","铁甲","锁甲","皮帽","铁锅","羽饰头冠","仙羽冠","凤\u7fce冠","护心镜","定神珠","碧月珠","\u85e9珠","灵光饰","草药","金疮药","无敌大补丸","康复药","九花玉露丸","天山雪莲"};
	
	/**
	 * Five rows of varying length. Rows 0 to 3 hold values from 0 to 25, the index range of
	 * weaponsAndItems, while row 4 holds values above that range.
	 */
	public int[][] sceneEvents;
	/**
	 * Every row has exactly three ints. Most rows set only one of the first two columns and leave
	 * the other at zero.
	 */
	public int[][] itemStats;
	public int[] skillLevels;
	public int[] skillCosts;
	public int[] skillAnimations;
	public byte[] monsterLevels;
	public int[][] monsterData;
	public String[] skillNames;
	public String[] attributeNames;
	public String[] locationNames;
	/**
	 * Static, so the name is reached through the class. Index 0 is the speaker used most often in
	 * dialogueSpeakers.
	 */
	public static String[] speakerNames = {"宇文绪","闻老爹","隐居道长","大夫","杂货商","师傅","山贼","老人","山大王","郭靖","金军高手","金军哨兵","小师兄","张大婶"};
	/**
	 * Shared by all instances and filled once when the class loads. Every value is in 0..13, which
	 * is a valid index into speakerNames.
	 */
	public static int[][] dialogueSpeakers;
	/**
	 * Row i pairs with row i of dialogueSpeakers. Line j of a row is spoken by
	 * speakerNames[dialogueSpeakers[i][j]], so the two tables must be edited together.
	 */
	public static String[][] dialogueLines;
	public String[] narrationLines;
	public int[] levelUpExp;
	public byte[][] itemDrops;
	public String[] hiddenMessages;

	static //dialogueSpeakers
	{
		// Has 23 rows, and each row's length equals that of the matching row of dialogueLines. For
		// example, row 1 has eight entries alternating between speakers 0 and 1, one for each of
		// the eight lines in dialogueLines[1].
		int[][] table =
			{
			 new int[] {0},
			 new int[] {0,1,0,1,0,1,0,1},
			 new int[] {2,0,2,0},
			 new int[] {0,1,0,1,0,1},
			 new int[] {0},
			 new int[] {4},
			 new int[] {0},
			 new int[] {5,0,5},
			 new int[] {5,0,5,0},
			 new int[] {13,0,13},
			 new int[] {6,7,6,0},
			 new int[] {7,0,7},
			 new int[] {0,8,0,8},
			 new int[] {0},
			 new int[] {5,0},
			 new int[] {0,9,0,9,0,9},
			 new int[] {10},
			 new int[] {11,0},
			 new int[] {9,0,9,0},
			 new int[] {12,9,0,9},
			 new int[] {3},
			 new int[] {0},
			 new int[] {5}
			};
		dialogueSpeakers =table;
	}

	static //dialogueLines
	{
		String[][] table =
				{
				 {"老爹又在叫我了，我先去看看吧"},
				 {"老爹！我回来了","你总算回来了，我都等的不耐烦了。","老爹，能在给我讲讲郭靖郭大侠的故事吗？","怎么从小就给你讲，你还没听够啊？","是啊，我最喜欢郭大侠的故事了，快讲吧","让我讲也可以，不过得帮我做件事情,你去后山的小茅屋里找个老道士，就说是我让你去的，他会传受你点武功的。","哈哈 太好了，我马上就去。","要记得啊，如果遇到野兽袭击,一定要小心,打不过就逃跑,这把武器你拿去当作防身之用"},
				 {"年轻人，你到这来干什么？","道长好，是村里的闻老爹，让我来的。","你就是宇文绪吧，看你的身形是块练武的材料，我就把一套通背拳传授给你。","太感谢道长您了。"},
				 {"老爹，我回来了。","道长教你的武功你都学会了？","是的，我都学会了","那就好，下个月初三，全真教将举行三年一次的拜师选秀，通过比赛的人可以正式拜全真门下为徒。你可以去试试","真的吗，那太好了 我马上就出发。","等你几年以后学成归来，就是个真正的大侠了"},
				 {"现在还不是出发的时候"},
				 {"小哥,您需要什么,尽管说"},
				 {"重阳宫今天好热闹啊"},
				 {"施主是来拜师的吧","是的,老师傅","那好,只要施主能战胜其他拜师之人,你就可以正式拜全真门下"},
				 {"宇文绪,你来全真学艺几年了","整5年了,师傅怎么了","你也该下山去闯荡闯荡了,正好最近听说清水村经常有山贼出没,你去把匪患扫除也为老百姓做点事情","好的师傅,我这就下山"},
				 {"哎呀！你这个死孩子，又跑到哪儿疯去了，快回家，闻老爹在等你吃饭呢！真是的，都这么大了还每天到外面乱跑，也不知道用功读书，看你长大了怎么办！","张大婶，别总操心我啦，我已经是大人了，以后一定会是个名满江湖的大侠客。","唉，你啊，整天想着当侠客！好啦好啦，赶快回去吧，别让你闻老爹等急了。"},
				 {"老头快把银两统统拿出来,不然的话老子对你不客气","大爷饶命啊,这可是小老儿的棺材本啊","少废话,不给我就劈了你","住手,你个胆大的毛贼"},
				 {"多谢少侠救命之恩,小老儿我先谢过少侠客了","老人家不必客气,请问为什么清水村匪患这么猖獗？","就在村东有坐飞云山,那里有个山大王,武艺高强经常带领手下到村里行抢,横向霸道无恶不错"},
				 {"你就是飞云山的山贼头吧？","是啊,小子找本大王有何贵干？","我就是来消灭你们这帮害人的山贼的","好大的口气,你也得问问我手里的刀愿意不愿意,先让我送你去西天"},
				 {"好了,终于完成了师傅的嘱托,我也该回去看看师傅再有什么吩咐了"},
				 {"把守襄阳的郭大侠请我到襄阳帮他守城，只因近日本门事物繁忙,又不好推脱只好先派你去帮忙忙完这段,师傅我也会亲赴襄阳帮郭靖一臂之力的","太好了师傅,我这就下山赶赴襄阳"},
				 {"郭靖大侠,我叫宇文绪奉师之命前来协助您把守襄阳","太好了,我已经收到令师的信了,只是没想到你来的这么快","郭大侠有什么我能帮上忙的吗？","近日金兵围困襄阳,其后方空虚,我派你去火烧他们的粮草营,不知少侠客愿去吗？","郭大侠客气了,我必定尽力而为","此去路上很危险,金兵也把守的很严密,路上小心"},
				 {"什么人！竟敢夜闯大军粮草营,看来一定是大宋的刺客"},
				 {"不好了,有人烧了粮草营,快抓奸细啊,别让他跑了","大功告成,我得赶快回去,以免夜长梦多,另生枝接"},
				 {"太好了,宇文绪,你放火烧了金兵的粮草营,金军没有后援补给,已经放弃围困襄阳撤军了","全是郭大侠用兵如神的缘故,我只是微尽了点绵力而已","呵呵不能这么说,我已经摆下了酒宴犒赏三军,少侠当然也必是要参加的","恭敬不如从命"},
				 {"宇文师兄,师傅已经驾临成外的庙宇中,等你去候命呢,想必是有件紧急的事情等你去办","太好了,你师傅来了，为何不来我襄阳郭某府邸，却偏偏屈尊在破庙中休息","郭大侠客请海涵,师傅是个喜欢清净的人,过惯了闲云野鹤般的生活,看来宴会我是不能参加了,日后必定登门拜访","那好吧,即便如此我就不挽留少侠了"},
				 {"小绪你又惹什么祸了，总来找我给你治伤"},
				 {"师傅。。。师傅,我来了！,师傅哪去了？!!啊地上竟然有滩血迹,究竟师傅发生什么事情了？"},
				 {"好了,既然施主过了拜师这一关,从今以后你就是全真门人了,我就是你师傅了"}
				};
		dialogueLines =table;
	}
	
	/**
	 * Each table is assigned inside its own brace block, so the local name table can be reused
	 * without clashing. The order of the blocks does not matter because no table reads another.
	 */
	public GameData() {
		{
			int[][] table = {
					new int[] {0,5,10,15,20,23},
					new int[] {2,6,11,16,20,21,23,24},
					new int[] {3,7,12,17,20,21,23,24},
					new int[] {4,5,8,9,13,14,20,21,22,23,24,25},
					new int[] {32,35}
			};
			sceneEvents = table;
		}
		{
			int[][] table = {
					new int[] {4,0,100},
					new int[] {8,0,250},
					new int[] {12,0,400},
					new int[] {18,0,600},
					new int[] {22,0,800},
					new int[] {0,256,75},
					new int[] {0,768,180},
					new int[] {0,768,300},
					new int[] {0,1280,500},
					new int[] {0,1536,1000},
					new int[] {0,512,100},
					new int[] {0,768,600},
					new int[] {0,1024,1200},
					new int[] {0,1280,1500},
					new int[] {0,1536,2000},
					new int[] {2,0,200},
					new int[] {4,0,300},
					new int[] {6,0,400},
					new int[] {8,0,600},
					new int[] {10,0,1000},
					new int[] {655360,0,25},
					new int[] {1572864,0,50},
					new int[] {6553600,0,200},
					new int[] {6400,0,25},
					new int[] {12288,0,50},
					new int[] {51200,0,200}
			};
			itemStats = table;
		}
		{
			// skillLevels, skillCosts, skillAnimations and skillNames have one entry per skill, and
			// monsterLevels and monsterData one per monster: seven of each.
			int[] table = {5,9,12,15,18,21,21};
			skillLevels = table;
		}
		{
			int[] table = {12,16,20,24,28,34,30};
			skillCosts = table;
		}
		{
			int[] table = {0,1,0,2,2,0,0};
			skillAnimations = table;
		}
		{
			byte[] table = {2,4,6,8,10,14,18};
			monsterLevels = table;
		}
		{
			// Seven rows of three ints, one per entry of monsterLevels as the comment above
			// states.
			int[][] table = { 
					new int[] {102400,393220,64},
					new int[] {163840,655368,128},
					new int[] {245760,983051,193},
					new int[] {368640,1179664,481},
					new int[] {368640,1310736,481},
					new int[] {409600,1572883,801},
					new int[] {409600,1572887,801}
			};
			monsterData = table;
		}
		{
			String[] table = {"通背拳","清风扫落叶","破甲剑","横扫千军","破竹之势","气断山河","石破惊天"};
			skillNames = table;
		}
		{
			String[] table = {"生命","魔法","物攻","魔攻","防御"};
			attributeNames = table;
		}
		{
			// Has 18 entries, matching the 18 rows of itemDrops. Index 16 is an empty string, so
			// any code that shows it prints nothing for that place.
			String[] table = {"南时村","闻老爹家","医馆","南时后山","室内","野外","重阳宫","野外","清水村","野外","飞云山","野外","襄阳","郭府","野外","粮草营","","破庙"};
			locationNames = table;
		}
		{
			String[] table = {"5年后……","还是先回传真教向师傅复命吧。","随着喊声跳出三名金军中的武术高手与宇文绪动起手来。","宇文绪的师傅究竟发生什么事了？故事还没有结束,预知后事请期待下部"};
			narrationLines = table;
		}
		{
			// Has 19 entries. Values rise to 270, repeat for three entries, then drop to 100 for
			// the last four, so the table is not monotonic.
			int[] table = {15,25,40,55,70,90,110,130,150,180,210,240,270,270,270,100,100,100,100};
			levelUpExp = table;
		}
		{
			// Rows 3 and 5 use new byte[1], which holds a single zero, not an empty list like new
			// byte[0]. A caller that treats length as the number of drops sees one drop there,
			// with value 0. The other entries are between 1 and 5.
			byte[][] table = {
					new byte[0],
					new byte[0],
					new byte[0],
					new byte[1],
					new byte[0],
					new byte[1],
					new byte[0],
					new byte[]{1},
					new byte[]{1,2},
					new byte[]{2},
					new byte[0],
					new byte[]{4},
					new byte[0],
					new byte[0],
					new byte[]{4,5},
					new byte[]{5},
					new byte[0],
					new byte[0],
			};
			itemDrops = table;
		}
		{
			// No shown code reads this table.
			String[] table = {"李明你是小猪","学会野猴拳"};
			hiddenMessages = table;
			
		}
		
	}

}
