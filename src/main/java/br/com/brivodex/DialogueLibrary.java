/*
 * Stores fixed chat scripts as lists of lines and picks one conversation to show a player. There
 * are three pools: story conversations grouped by stage, a pool for each of the "davi", "lia" and
 * "rafa" groups, and ambient chats that each unlock at a minimum stage. Each play method picks at
 * random among entries not yet recorded in the player's Progress and records the pick. It then
 * flags HorrorSavedData dirty and passes the lines to HorrorScenes.conversation as an array. Stage
 * and ambient entries are used up for good, while a group pool starts over once every entry has
 * played.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Only static members and a private constructor, so callers use it as a static holder and never
 * create an instance.
 */
public final class DialogueLibrary {
    /**
     * Pairs the id that Progress records for a conversation with its lines in display order; the
     * same shape serves the stage pools and the group pools.
     */
    private record Dialogue(String id, List<String> lines) {
    }

    /**
     * Varargs factory that keeps the tables short; List.of makes the lines immutable and rejects
     * null entries.
     */
    private static Dialogue d(String id, String... lines) {
        return new Dialogue(id, List.of(lines));
    }

    /**
     * The outer index is the stage number: index 0 holds 20 conversations, 1 holds 10, 2 holds 20
     * and 3 holds 10. play clamps any requested stage into 0..3 before indexing. An id only needs
     * to be unique across everything written to playedDialogueIds, because a clash would make one
     * entry count as played when the other is.
     */
    private static final List<List<Dialogue>> STAGES = List.of(
        List.of(
            d("s0-01", "<Rafa_07> lia, did you grab the torches?", "<Lia> yep, they're in the chest by the door. Pretty sure"),
            d("s0-02", "<Davi> has anyone seen my bucket?", "<Rafa_07> in the furnace. I got it for for the lava"),
            d("s0-03", "<Lia> im going to get more logs, 1 sec", "<Rafa_07> could you bring me a stack too?", "<Lia> ok, but stop turning it all into fences pls"),
            d("s0-04", "<Rafa_07> is this house leaning, or is it just me?", "<Davi> its been like that since yesterday", "<Lia> at least the new back room is straight", "<Rafa_07> im not looking at the roof again..."),
            d("s0-05", "<Davi> who built a ladder up to the roof?", "<Lia> rafa did", "<Rafa_07> i was trying to reach the chimney"),
            d("s0-06", "<Lia> so... do we have any food left?", "<Davi> Bread, and some steak i think"),
            d("s0-07", "<Rafa_07> ill stay in the tunnels a little longer", "<Davi> get coal if you find some, and dont take the narrow passage"),
            d("s0-08", "<Davi> anyone sleeping? It's been dark forever", "<Lia> im nowhere near my bed", "<Rafa_07> me too, im getting some wood"),
            d("s0-09", "<Lia> The furnace is empty again.", "<Davi> i used the last coal for food and torches, ill get more "),
            d("s0-10", "<Rafa_07> i left a spare pickaxe, can u bring for me?", "<Lia> the broken one?", "<Rafa_07> almost, but yep"),
            d("s0-11", "<Lia> brb, gonna eat", "<Davi> ok, dont take forever this time lol"),
            d("s0-12", "<Rafa_07> who took all the iron from the chest??", "<Davi> me, made a bucket and some rails", "<Rafa_07> rails for what", "<Davi> idk yet"),
            d("s0-13", "<Davi> theres a cave behind the waterfall", "<Lia> big one?", "<Davi> kinda, its pretty dark tho"),
            d("s0-14", "<Lia> rafa ur sheep got out again", "<Rafa_07> nooo", "<Rafa_07> which way did it go", "<Lia> towards the hill i think"),
            d("s0-15", "<Rafa_07> im lagging so bad rn", "<Davi> same, chunks keep loading weird"),
            d("s0-16", "<Davi> can someone help me with the wheat", "<Lia> omw"),
            d("s0-17", "<Lia> did u guys hear that?", "<Rafa_07> hear what", "<Lia> nvm, prob just a cave sound"),
            d("s0-18", "<Rafa_07> ngl this server feels empty today", "<Davi> its just the 3 of us lol", "<Rafa_07> and the 4th guy", "<Davi> he doesnt count, he never talks"),
            d("s0-19", "<Davi> i put signs on the tunnels so we dont get lost", "<Lia> ty, last time i ended up in the lava lake"),
            d("s0-20", "<Lia> going to sleep, its getting late here", "<Rafa_07> gn", "<Davi> gn lia")
        ),
        List.of(
            d("s1-01", "<Lia> are you two in the mine? i heard blocks breaking upstairs", "<Davi> rafa and i are together mining some iron"),
            d("s1-02", "<Rafa_07> where did the stair torches go?", "<Davi> moved them to the other side", "<Rafa_07> Why? they were fine there"),
            d("s1-03", "<Davi> lia, did you pass by the house just now?", "<Lia> nop, im still at the farm", "<Davi> i saw someone at the window, thought it was you"),
            d("s1-04", "<Lia> theres a door open at the end of the tunnel", "<Rafa_07> we didnt build a door down there", "<Davi> leave it, Come back up and we'll look together."),
            d("s1-05", "<Rafa_07> who is still mining stone?", "<Davi> i stopped a minute ago", "<Lia> maybe some lag?", "<Rafa_07> i think theres someone here"),
            d("s1-06", "<Davi> found a pickaxe by the river", "<Lia> did someone die?", "<Rafa_07> nah, i think its my old one"),
            d("s1-07", "<Lia> the torches and the tunnel are gone", "<Davi> did you move them or smt?", "<Lia> nop, i left them right by the stairs"),
            d("s1-08", "<Rafa_07> someone is standing on the other side of the bridge", "<Davi> villager?", "<Rafa_07> no, dont look like one, but its gone already"),
            d("s1-09", "<Davi> the back door was open again", "<Lia> i shut it before we left", "<Rafa_07> maybe some lag, i think"),
            d("s1-10", "<Lia> did one of you leave a chest outside?", "<Rafa_07> nop")
        ),
        List.of(
            d("s2-01", "<Davi> did you see someone near the trees?", "<Lia> yeah, by the old path right?", "<Rafa_07> wait, there shouldnt be anyone there", "<Davi> it just moved"),
            d("s2-02", "<Lia> i see someone", "<Davi> where are you?", "<Lia> just past the trees, it stopped moving"),
            d("s2-03", "<Rafa_07> theres someone at the tunnel entrance", "<Davi> one of us or some zombie?", "<Rafa_07> i cant tell from here, it hasnt moved yet"),
            d("s2-04", "<Davi> did one of you leave the door open?", "<Lia> no, im still at the farm"),
            d("s2-05", "<Lia> i heard footsteps behind me again", "<Rafa_07> was not a pig or smt?", "<Lia> maybe, i dont know"),
            d("s2-06", "<Rafa_07> someone is watching from the hill", "<Davi> wait, which one?", "<Rafa_07> behind the leaves, the left one", "<Davi> wait, i see him too"),
            d("s2-07", "<Davi> the e some one on h bidg", "<Lia> is it one of us?", "<Davi> ", "<Lia> davi?"),
            d("s2-08", "<Lia> what happened?", "<Rafa_07> i dont know", "<Lia> wheres davi? i dint see him those days"),
            d("s2-09", "<Rafa_07> whos outside?", "<Davi> im outside, getting some wood, why?", "<Rafa_07> i did see smt, be careful"),
            d("s2-10", "<Davi> i found a chest on the cave", "<Lia> its from us?", "<Davi> no, im very far from the base"),
            d("s2-11", "<Rafa_07> someone opened my chest", "<Lia> wasnt me", "<Davi> me neither", "<Rafa_07> everything is still there, just moved"),
            d("s2-12", "<Lia> why is there a torch in the middle of the field?", "<Davi> i didnt place it", "<Rafa_07> me neither, break it"),
            d("s2-13", "<Davi> it was standing behind me in the mine", "<Lia> what was?", "<Davi> i turned around and it was just gone"),
            d("s2-14", "<Rafa_07> the tunnel i dug yesterday is closed", "<Lia> like caved in?", "<Rafa_07> no, filled back. block by block"),
            d("s2-15", "<Lia> stop following me rafa", "<Rafa_07> im at the base", "<Lia> then who is that"),
            d("s2-16", "<Davi> did someone log in?", "<Lia> no, its just us", "<Davi> i saw a name on tab for a sec"),
            d("s2-17", "<Rafa_07> u guys hear mining under the house?", "<Davi> yeah, its been like 10 min", "<Lia> nobody is down there"),
            d("s2-18", "<Lia> i keep seeing it at the edge of the render distance", "<Rafa_07> dont walk to it", "<Lia> i wasnt going to"),
            d("s2-19", "<Davi> my bed is gone", "<Rafa_07> did u break it by accident?", "<Davi> no, theres just dirt where it was"),
            d("s2-20", "<Rafa_07> lets stay together today", "<Lia> yeah, no more solo mining", "<Davi> ok, just let me finish this tunnel first", "<Lia> davi no")
        ),
        List.of(
            d("s3-01", "<Lia> how are you?", "<Davi> who are you talking to?"),
            d("s3-02", "<Rafa_07> davi, dont follow it", "<Davi> it has lia's skin", "<Rafa_07> im with Lia, turn around and come back"),
            d("s3-03", "<Davi> i see someone again", "<Lia> where are you?", "<Davi> its looking at me"),
            d("s3-04", "<Lia> is anyone still there?", "<Rafa_07> im here."),
            d("s3-05", "<Rafa_07> theres someone in the mine", "<Davi> get out now", "<Rafa_07> i cant find the way back, im going to mine up"),
            d("s3-06", "<Davi> how are you?", "<Lia> dont answer it", "<Davi> it keeps asking", "<Lia> dont"),
            d("s3-07", "<Lia> rafa, come here, i found smt", "<Rafa_07> thats not me", "<Lia> wait, its not you?"),
            d("s3-08", "<Rafa_07> dont open the door", "<Davi> whos outside?", "<Rafa_07> it not Lia"),
            d("s3-09", "<Davi> someone is using my nick", "<Rafa_07> u are the one typin", "<Davi> i know, i didnt send that"),
            d("s3-10", "<Lia> open the door, im here", "<Rafa_07> wait, but youre here", "<Lia> no, im standing outside the door")
        )
    );

    /**
     * Package-visible list of the keys that NPC accepts, so other code can go through the groups
     * without seeing the private map.
     */
    static final List<String> NPC_GROUPS = List.of("davi", "lia", "rafa");
    /**
     * Each group has 12 conversations. The id prefixes npc-davi-, npc-lia- and npc-rafa- keep ids
     * unique across groups, so npcLines can search every pool without knowing the group. Map.of
     * gives no iteration order and throws on get(null).
     */
    private static final Map<String, List<Dialogue>> NPC = Map.of(
        "davi", List.of(
            d("npc-davi-1", "<Davi> did someone come down to the mine?", "<Rafa_07> no, im at the base", "<Davi> i swear i saw someone behind me"),
            d("npc-davi-2", "<Davi> theres someone else mining here", "<Lia> davi its just us on the server", "<Davi> then who took the iron"),
            d("npc-davi-3", "<Davi> was someone in the mine with me?", "<Lia> no one went down", "<Davi> then whos footsteps were those"),
            d("npc-davi-4", "<Davi> i heard someone breathing behind me", "<Rafa_07> lol its ur own mic", "<Davi> i dont have a mic"),
            d("npc-davi-5", "<Davi> somebody took the torches i placed down there", "<Rafa_07> wasnt me", "<Davi> they were right next to the iron"),
            d("npc-davi-6", "<Davi> i swear i saw someone at the end of the tunnel", "<Lia> maybe a zombie", "<Davi> zombies dont stand still like that"),
            d("npc-davi-7", "<Davi> lag spike or did someone just walk past me", "<Rafa_07> i didnt see anyone join"),
            d("npc-davi-8", "<Davi> ok who is mining near me", "<Lia> im at the farm", "<Rafa_07> im at the base", "<Davi> ..."),
            d("npc-davi-9", "<Davi> theres a tunnel here i didnt dig", "<Rafa_07> maybe its natural", "<Davi> it has torches"),
            d("npc-davi-10", "<Davi> i saw a guy watching me mine", "<Lia> what did he look like", "<Davi> i couldnt see his face"),
            d("npc-davi-11", "<Davi> leaving the mine rn", "<Rafa_07> why", "<Davi> just a feeling"),
            d("npc-davi-12", "<Davi> did one of u follow me down here", "<Lia> davi we are all upstairs", "<Davi> ok im coming up")
        ),
        "lia", List.of(
            d("npc-lia-1", "<Lia> was someone at the village just now?", "<Davi> not me", "<Lia> i saw someone by the wheat, i went inside the house"),
            d("npc-lia-2", "<Lia> someone was walking around the farm", "<Rafa_07> villager probably", "<Lia> villagers dont stand still like that"),
            d("npc-lia-3", "<Lia> someone was looking at me from the field", "<Davi> a villager maybe", "<Lia> it didnt have a nose"),
            d("npc-lia-4", "<Lia> i went inside the house and locked the door", "<Rafa_07> why", "<Lia> someone was by the crops"),
            d("npc-lia-5", "<Lia> did u guys walk past the village?", "<Davi> no", "<Rafa_07> no", "<Lia> ok"),
            d("npc-lia-6", "<Lia> somebody harvested half the wheat", "<Rafa_07> villagers do that", "<Lia> they left the seeds in a line"),
            d("npc-lia-7", "<Lia> i think someone is following me", "<Davi> where are u", "<Lia> the village by the river"),
            d("npc-lia-8", "<Lia> theres someone standing in the wheat", "<Rafa_07> is it moving", "<Lia> no"),
            d("npc-lia-9", "<Lia> i saw someone and hid in a house lol", "<Davi> scaredy cat", "<Lia> it was looking at me davi"),
            d("npc-lia-10", "<Lia> the villagers stopped moving", "<Rafa_07> lag", "<Lia> all of them at the same time?"),
            d("npc-lia-11", "<Lia> someone was at the window of the house i was in", "<Davi> one of us?", "<Lia> you two are at the base"),
            d("npc-lia-12", "<Lia> going back to the base, this village feels weird", "<Rafa_07> ok be careful")
        ),
        "rafa", List.of(
            d("npc-rafa-1", "<Rafa_07> lia was that you on the hill?", "<Lia> no?", "<Rafa_07> idk, someone was watching me fight that zombie"),
            d("npc-rafa-2", "<Rafa_07> i think i saw one of u far away", "<Davi> where", "<Rafa_07> near the trees. or maybe another player idk"),
            d("npc-rafa-3", "<Rafa_07> someone was standing on the hill again", "<Davi> where", "<Rafa_07> its gone now"),
            d("npc-rafa-4", "<Rafa_07> lia were u near the big tree?", "<Lia> no im at the farm", "<Rafa_07> ok"),
            d("npc-rafa-5", "<Rafa_07> killed a zombie and someone was watching", "<Davi> a player?", "<Rafa_07> idk, no name"),
            d("npc-rafa-6", "<Rafa_07> i saw davi on the hill but davi is in the mine", "<Davi> i am in the mine", "<Rafa_07> ...yeah"),
            d("npc-rafa-7", "<Rafa_07> theres someone far away at the edge of the fog", "<Lia> render distance thing?", "<Rafa_07> it moved when i moved"),
            d("npc-rafa-8", "<Rafa_07> who was that by the trees", "<Lia> not me", "<Davi> not me"),
            d("npc-rafa-9", "<Rafa_07> pretty sure someone was standing behind me while i fought that zombie", "<Lia> creepy", "<Rafa_07> ya"),
            d("npc-rafa-10", "<Rafa_07> did someone else join?", "<Davi> no its just us", "<Rafa_07> then i saw a 4th guy"),
            d("npc-rafa-11", "<Rafa_07> i stared at it and it just walked away", "<Lia> at what", "<Rafa_07> idk"),
            d("npc-rafa-12", "<Rafa_07> lets not split up tonight", "<Davi> ok", "<Lia> ok")
        )
    );

    /**
     * Start of the marker entry that playNpc keeps in playedDialogueIds. A full marker looks like
     * "npc-last-lia=npc-lia-4", so it never equals a real conversation id.
     */
    private static final String LAST_PREFIX = "npc-last-";

    /**
     * An unknown group reports 0; a null group throws, since NPC is a Map.of.
     */
    static int poolSize(String group) {
        // Lookup shared with poolIds and playNpc: a key outside NPC_GROUPS gives null, which
        // becomes a size of 0 here.
        List<Dialogue> pool = NPC.get(group);
        return pool == null ? 0 : pool.size();
    }

    /** Ids of a group's chats, in pool order. */
    static List<String> poolIds(String group) {
        List<Dialogue> pool = NPC.get(group);
        // An unknown group gives an empty list, so callers can iterate without a null check; the
        // ids keep the order of the pool's List.of.
        return pool == null ? List.of() : pool.stream().map(Dialogue::id).toList();
    }

    /** Lines of the NPC chat with this id, or null. */
    static List<String> npcLines(String id) {
        // Linear search across all groups, up to 36 comparisons. Ids are unique across pools, so
        // the unordered traversal of Map.of cannot change which lines come back.
        for (List<Dialogue> pool : NPC.values()) {
            for (Dialogue dialogue : pool) {
                if (dialogue.id().equals(id)) {
                    return dialogue.lines();
                }
            }
        }
        // Reached for unknown ids and for marker entries such as "npc-last-davi=npc-davi-2", which
        // match no conversation.
        return null;
    }

    /**
     * Builds a fixed six-line exchange around a position the caller supplies; only the fifth line
     * varies. For example, x = 120 and z = -45 give "<Rafa_07> x 120 z -45". Negative values keep
     * their minus sign through string concatenation.
     */
    static String[] daviLostLines(int x, int z) {
        return new String[]{
            "<Davi> guys i got lost in the caves again",
            "<Rafa_07> lol again?",
            "<Davi> whats the coords of the house? the old one, not ours",
            "<Lia> the one that was already there when we spawned?",
            "<Rafa_07> x " + x + " z " + z,
            "<Davi> ty, omw"
        };
    }

    /**
     * Plays a random chat from the group's pool, never repeating until the pool is exhausted.
     * The last pick is stored as the id `npc-last-<group>=<id>` in the played ids.
     */
    static boolean playNpc(ServerPlayer player, HorrorSavedData.Progress progress, String group, HorrorScenes scenes) {
        // Returns false before touching progress when the group has no pool, so nothing is
        // recorded or marked dirty.
        List<Dialogue> pool = NPC.get(group);
        if (pool == null) {
            return false;
        }
        // The "=" closes the prefix. The id part after it can then be cut off by length alone, and
        // a marker for one group never matches the prefix built for another.
        String lastPrefix = LAST_PREFIX + group + "=";
        String last = null;
        // Recovers the previous pick by scanning every id. If several markers were somehow
        // present, the last one visited wins. The removeIf below keeps only one marker after each
        // play.
        for (String id : progress.playedDialogueIds) {
            if (id.startsWith(lastPrefix)) {
                last = id.substring(lastPrefix.length());
            }
        }
        // Membership uses only playedDialogueIds; group conversations never consult or add to
        // playedDialogueLines, unlike play and pickAmbient.
        List<Dialogue> available = new ArrayList<>();
        for (Dialogue dialogue : pool) {
            if (!progress.playedDialogueIds.contains(dialogue.id())) {
                available.add(dialogue);
            }
        }
        if (available.isEmpty()) {
            // Pool exhausted: restart it while avoiding the one that was just played.
            for (Dialogue dialogue : pool) {
                // Clearing every id of this pool makes all of them playable again. The marker
                // entry stays, so the exclusion below can still use it.
                progress.playedDialogueIds.remove(dialogue.id());
            }
            for (Dialogue dialogue : pool) {
                // Skips the previous pick so a restart cannot repeat it straight away. For the
                // 12-entry davi pool with last = "npc-davi-12", 11 candidates remain. The size
                // check stops a one-entry pool from ending up with nothing to choose from.
                if (pool.size() >= 2 && dialogue.id().equals(last)) {
                    continue;
                }
                available.add(dialogue);
            }
        }
        // available is never empty here, so nextInt gets a positive bound. It uses the player's
        // RandomSource, so the pick follows that player's random stream.
        Dialogue selected = available.get(player.getRandom().nextInt(available.size()));
        // Drops the old marker before adding the new one, so each group keeps a single "last"
        // entry.
        progress.playedDialogueIds.removeIf(id -> id.startsWith(lastPrefix));
        // The new marker lets a later restart of this pool avoid the conversation chosen now.
        progress.playedDialogueIds.add(lastPrefix + selected.id());
        // Recording the id removes this entry from the unplayed list until the pool is used up
        // again.
        progress.playedDialogueIds.add(selected.id());
        // Flags the saved data as changed after progress was changed, so the new ids and marker
        // are saved with the world.
        HorrorSavedData.get(player.server).setDirty();
        // Sends the conversation only after progress is updated and flagged, so the record is in
        // place whatever the call then does.
        scenes.conversation(player, selected.lines().toArray(String[]::new));
        return true;
    }

    /** Ambient chat that may play from the given stage on. */
    record Chat(String id, int minStage, List<String> lines) {
    }

    /**
     * Varargs factory for ambient entries. List.of makes the lines immutable and rejects null
     * lines.
     */
    private static Chat c(String id, int minStage, String... lines) {
        return new Chat(id, minStage, List.of(lines));
    }

    /**
     * 54 entries with minStage 0, 1 or 2. A chat can be chosen only when the stage passed to
     * pickAmbient is at least its minStage, and then at most once per player, since ambient
     * entries never reset.
     */
    static final List<Chat> AMBIENT = List.of(
        c("amb-01", 0, "<Davi> the new house is almost done, just the roof left", "<Lia> dont put the stairs on the outside again", "<Davi> it looked cool tho", "<Rafa_07> it looked like a pile of cobble"),
        c("amb-02", 0, "<Rafa_07> the castle walls are up, tower next", "<Davi> you said that yesterday", "<Rafa_07> the tower is different ok"),
        c("amb-03", 0, "<Lia> we need more glass for the greenhouse", "<Davi> sand + fire = glass, go get it", "<Lia> the furnace is busy with the iron", "<Davi> ok ill do it"),
        c("amb-04", 0, "<Davi> who put a fence across the path to the mine", "<Rafa_07> not me", "<Lia> its there for the sheep"),
        c("amb-05", 0, "<Rafa_07> ok the bridge is fixed, cross carefully", "<Lia> i fell in last time lol", "<Rafa_07> thats why its fixed"),
        c("amb-06", 0, "<Lia> the bedroom is painted now, look", "<Davi> ok who painted it purple", "<Lia> that was the wool we had"),
        c("amb-07", 0, "<Davi> i got 14 iron in one trip", "<Rafa_07> nice, whats the plan with it", "<Davi> buckets. and rails again"),
        c("amb-08", 0, "<Rafa_07> the lava lake is bigger than last time", "<Lia> davi dug down there last week, remember", "<Davi> yeah, that was me", "<Rafa_07> ok then, dont fall in"),
        c("amb-09", 0, "<Lia> coal is everywhere in the north cave", "<Davi> i wont go north, too many holes", "<Lia> ur just scared of the holes"),
        c("amb-10", 0, "<Davi> dug 20 blocks down and found nothing but stone, boring", "<Rafa_07> thats the job tho"),
        c("amb-11", 0, "<Lia> made stew with the last carrots", "<Rafa_07> does it taste bad", "<Lia> it tastes like carrots"),
        c("amb-12", 0, "<Davi> the cow farm is out of milk again", "<Rafa_07> we need a second cow, one cow cant feed 3 people"),
        c("amb-13", 0, "<Rafa_07> bread is done, come eat", "<Lia> coming", "<Davi> save me one"),
        c("amb-14", 0, "<Lia> cooked the whole stack of porkchops", "<Davi> thats like 20 food", "<Lia> so we are fine for a while"),
        c("amb-15", 0, "<Rafa_07> a creeper blew up the storage wall", "<Davi> how many chests?", "<Rafa_07> two. i got the stuff out before"),
        c("amb-16", 0, "<Davi> a creeper came through the fence and blew up my rails", "<Lia> i told u to put torches", "<Davi> i did! it was dark"),
        c("amb-17", 0, "<Lia> the creeper crater is huge now, we should fill it", "<Rafa_07> lets leave it, its a good view"),
        c("amb-18", 0, "<Rafa_07> has anyone seen davi since lunch", "<Lia> hes in the mine i think", "<Rafa_07> i checked, hes not there"),
        c("amb-19", 0, "<Lia> rafa where are u", "<Rafa_07> at the base. dont worry", "<Lia> you were gone 40 minutes"),
        c("amb-20", 0, "<Davi> lia u still at the farm?", "<Lia> yeah, its getting dark", "<Davi> cool, see u"),
        c("amb-21", 0, "<Lia> rafa u there?", "<Lia> hello?", "<Lia> ok hes afk probably"),
        c("amb-22", 0, "<Davi> ur not answering the messages from earlier", "<Rafa_07> sorry, was in the mine", "<Davi> ok np"),
        c("amb-23", 0, "<Rafa_07> davi u left me on read 3 times", "<Davi> sorry, the game crashed", "<Rafa_07> ok"),
        c("amb-24", 0, "<Davi> remember our first week here? dirt houses everywhere", "<Lia> we had dirt houses for a month lol", "<Rafa_07> dirt is a valid building material"),
        c("amb-25", 0, "<Lia> the sign from day one is still by the spawn", "<Davi> the one that says no griefing", "<Lia> it was a joke, dont touch it"),
        c("amb-26", 0, "<Rafa_07> i miss when we all played at the same time", "<Davi> we still do sometimes", "<Rafa_07> not like that"),
        c("amb-27", 0, "<Davi> plan for this week: finish the tunnel, build a farm, then the boat", "<Lia> boat? where", "<Davi> the big lake, obviously"),
        c("amb-28", 0, "<Rafa_07> lets do a server meeting saturday", "<Lia> ok, no mining that day", "<Davi> no promises"),
        c("amb-29", 0, "<Rafa_07> what do you call a sheep with no legs", "<Lia> ...what", "<Rafa_07> a cloud"),
        c("amb-30", 0, "<Davi> why does the skeleton never share his arrows", "<Lia> lol", "<Rafa_07> he has no friends"),
        c("amb-31", 0, "<Lia> who is xXmiller_99 in the chat", "<Davi> never heard of him", "<Rafa_07> it was just there on the list", "<Lia> ok, probably a lag thing"),
        c("amb-32", 1, "<Davi> we had a guy called vellk here last week right?", "<Rafa_07> no. nobody called that", "<Davi> then why do i remember him"),
        c("amb-33", 1, "<Rafa_07> someone wrote 'hey pim' in the chat and left", "<Lia> who is pim", "<Rafa_07> nobody, thats the thing"),
        c("amb-34", 2, "<Davi> drayk is on the list again. never saw him join", "<Lia> me neither", "<Rafa_07> he was never in the chat"),
        c("amb-35", 0, "<Lia> who just placed that torch by the stairs", "<Davi> not me, im at the mine", "<Rafa_07> not me. it wasnt there a minute ago"),
        c("amb-36", 1, "<Rafa_07> theres a torch on the ceiling in the tunnel, who did that", "<Davi> we dont use ceiling torches", "<Lia> it still burns tho"),
        c("amb-37", 1, "<Davi> someone placed a torch next to my bed while i was sleeping", "<Lia> did u wake up", "<Davi> yeah, but the torch was still there"),
        c("amb-38", 1, "<Lia> i got a msg from u at 3am", "<Davi> i was asleep at 3am lia", "<Lia> it says 3:12 am, it was just now"),
        c("amb-39", 1, "<Davi> my last login says 14:52 but i was on until 16:00", "<Rafa_07> the clock is bugged, mine says the same", "<Davi> i dont remember logging off"),
        c("amb-40", 2, "<Rafa_07> the messages from lia are timestamped before she logged in", "<Lia> i logged in at 9. its 11 now", "<Rafa_07> ok, weird"),
        c("amb-41", 1, "<Davi> if u find the old chest near the", "<Lia> near the what davi", "<Davi> sorry, cut off. the chest near the"),
        c("amb-42", 1, "<Rafa_07> lia dont go into the house until i", "<Lia> until u what"),
        c("amb-43", 2, "<Lia> davi ur gonna laugh but i saw my name on tab for a sec", "<Davi> ur name on tab? thats normal", "<Lia> nope, i was offline"),
        c("amb-44", 2, "<Davi> the 4th guy is still in the tab", "<Rafa_07> stop, you said that before", "<Davi> i know, im just saying it again"),
        c("amb-45", 0, "<Lia> rafa how long has this server been up", "<Rafa_07> no idea. found it on a list like u", "<Lia> the spawn looks so old"),
        c("amb-46", 0, "<Davi> the quiet guy is online again", "<Lia> he always is", "<Rafa_07> i tried to msg him. nothing"),
        c("amb-47", 0, "<Davi> someone put torches all along the path to the mine", "<Lia> the quiet guy maybe", "<Davi> nice of him i guess"),
        c("amb-48", 0, "<Davi> rails go all the way down the mine now", "<Rafa_07> u and ur rails", "<Davi> the minecart is so fast lol"),
        c("amb-49", 1, "<Lia> the cows by the farm are staring at the house", "<Rafa_07> cows do that", "<Lia> their eyes went dark"),
        c("amb-50", 1, "<Davi> theres a frame down in the mine. same stone as the old spawn", "<Lia> did u build it?", "<Davi> no. it was already there"),
        c("amb-51", 1, "<Rafa_07> the library basement goes deeper than we dug", "<Lia> theres a door down there we didnt make", "<Rafa_07> leave it closed"),
        c("amb-52", 2, "<Lia> xXmiller_99 typed again", "<Rafa_07> what did he say", "<Lia> i couldnt read it. it was all broken"),
        c("amb-53", 2, "<Rafa_07> the zombies near the base are wrong", "<Davi> wrong how", "<Rafa_07> they drip. like ink"),
        c("amb-54", 2, "<Lia> my sleep is all messed up", "<Davi> u keep waking up somewhere else?", "<Lia> how do u know that")
    );

    /**
     * Picks a random ambient chat allowed at this stage that has not been played yet,
     * or null when none is left.
     */
    static Chat pickAmbient(HorrorSavedData.Progress progress, int stage, RandomSource random) {
        // The stage is not clamped here, unlike in play. A stage of 5 admits all 54 chats, and a
        // negative stage admits none, because no minStage is below 0.
        List<Chat> available = new ArrayList<>();
        for (Chat chat : AMBIENT) {
            // Three gates must all pass: the stage is high enough, the id is unrecorded, and no
            // normalized line appears in playedDialogueLines. That set is filled by both play and
            // pickAmbient, so a line spoken in a stage conversation also blocks any ambient chat
            // containing it, and the other way round.
            if (chat.minStage() <= stage
                && !progress.playedDialogueIds.contains(chat.id())
                && !chat.lines().stream().map(DialogueLibrary::key).anyMatch(progress.playedDialogueLines::contains)) {
                available.add(chat);
            }
        }
        // Returns null without recording anything once every chat allowed at this stage is used;
        // callers must handle it.
        if (available.isEmpty()) {
            return null;
        }
        // The caller supplies the RandomSource, so this method does not need a player and only the
        // picking is done here.
        Chat selected = available.get(random.nextInt(available.size()));
        // Records the pick immediately but does not flag the saved data. A caller other than
        // playAmbient must call setDirty itself, or the change may not be saved.
        progress.playedDialogueIds.add(selected.id());
        // Stores each line's key so later picks from either pool skip any conversation that
        // repeats one of these lines.
        selected.lines().stream().map(DialogueLibrary::key).forEach(progress.playedDialogueLines::add);
        return selected;
    }

    /**
     * The public entry point for ambient chat. It returns false when nothing is left to play, so
     * the caller can try other content.
     */
    public static boolean playAmbient(ServerPlayer player, HorrorSavedData.Progress progress, int stage, HorrorScenes scenes) {
        // Uses the player's random source, so ambient picks follow the same stream as playNpc and
        // play.
        Chat selected = pickAmbient(progress, stage, player.getRandom());
        if (selected == null) {
            return false;
        }
        // pickAmbient has already changed progress, so this flag is what gets the ids and line
        // keys saved.
        HorrorSavedData.get(player.server).setDirty();
        scenes.conversation(player, selected.lines().toArray(String[]::new));
        return true;
    }

    /**
     * Private so no instance can be created; every member is static.
     */
    private DialogueLibrary() {
    }
    /**
     * Plays a random unplayed conversation for the current stage, clamped to the known stages.
     * Returns false when none is left.
     */
    public static boolean play(ServerPlayer player, HorrorSavedData.Progress progress, int stage, HorrorScenes scenes) {
        // Clamps into the existing stages: stage 7 becomes 3 and -2 becomes 0. Past the last
        // stage, the stage 3 pool keeps being used instead of failing on the index.
        int safeStage = Math.max(0, Math.min(STAGES.size() - 1, stage));
        List<Dialogue> available = new ArrayList<>();
        // Uses only the clamped stage's pool; conversations from lower stages are not pooled in,
        // as the ambient minStage rule does.
        List<Dialogue> candidates = STAGES.get(safeStage);
        for (int i = 0; i < candidates.size(); i++) {
            Dialogue dialogue = candidates.get(i);
            // Same two checks as pickAmbient: an unrecorded id, and no line whose normalized key
            // was already used by any stage or ambient conversation.
            if (!progress.playedDialogueIds.contains(dialogue.id())
                && !dialogue.lines().stream().map(DialogueLibrary::key).anyMatch(progress.playedDialogueLines::contains)) {
                available.add(dialogue);
            }
        }
        // Unlike playNpc, a used-up stage pool is not reset; it stays empty for this player until
        // the stage changes.
        if (available.isEmpty()) {
            return false;
        }
        // available has at least one entry here, so nextInt gets a positive bound.
        Dialogue selected = available.get(player.getRandom().nextInt(available.size()));
        // Stores the id and the line keys together. The line keys also keep ambient chats that
        // share a line with this conversation from playing later.
        progress.playedDialogueIds.add(selected.id());
        selected.lines().stream().map(DialogueLibrary::key).forEach(progress.playedDialogueLines::add);
        // Flag the saved data dirty before sending, as the other play methods do, so the recorded
        // progress is kept.
        HorrorSavedData.get(player.server).setDirty();
        scenes.conversation(player, selected.lines().toArray(String[]::new));
        return true;
    }

    /** Normalizes a line for the played-lines check. */
    private static String key(String line) {
        // Trimming, turning each run of whitespace into one space and lowercasing with Locale.ROOT
        // make lines that differ only in case or spacing compare equal, whatever the server's
        // default locale. For example, "<Rafa_07>  Why?  " becomes "<rafa_07> why?", and the line
        // "<Davi> " in s2-07 becomes "<davi>".
        return line.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }
}
