/*
 * Plays friends, parties and clans through scripted chat commands and checks the lines each player
 * receives. For clans it also checks the rows the plugin writes to social.db under the test root.
 * The tests that call restart check what outlives a server stop: friendships, an expired request
 * staying gone, a clan with its officer and creation time, and parties restored or disbanded while
 * members were offline. clanRow reads the database directly, through its own SQLite connection,
 * apart from the plugin.
 */
package fr.telsania.valocraft.social;

import fr.telsania.valocraft.StandinTest;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** /friend, /party and /clan as players use them, and what social.db keeps. */
class SocialTest extends StandinTest {

    private File db() { return new File(root, "plugins/ValoCraft/social.db"); }

    /** A column (bank, created_at) of the clan's row in social.db, or -1 when there is no row. */
    private long clanRow(String name, String column) throws Exception {
        // Connection, statement and the result set they own are all closed at the end of the block
        // on every call.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db());
             PreparedStatement st = c.prepareStatement("SELECT " + column + " FROM clans WHERE name = ?")) {
            st.setString(1, name);
            ResultSet rs = st.executeQuery();
            // Only the first row is read; a NULL column would give 0 from getLong, not -1.
            return rs.next() ? rs.getLong(1) : -1;
        }
    }

    @Test
    void friendsMessagesBlockAndRestart() throws Exception {
        // Carol blocks Alice before Alice asks her, and the unnamed reply reaches Bob's last
        // sender, Alice, as asserted below.
        List<String> out = run("join Alice", "join Bob", "join Carol",
                "Alice /friend add Bob", "Bob /friend accept Alice",
                "Alice /friend list", "Bob /friend list",
                "Alice /friend msg Bob hi", "Bob /friend reply yo",
                "Carol /friend block Alice", "Alice /friend add Carol");
        assertTrue(has(out, "[Alice] • Bob"), out::toString);
        assertTrue(has(out, "[Bob] • Alice"));
        assertTrue(has(out, "[Bob] [MSG ← Alice] hi"));
        assertTrue(has(out, "[Alice] [MSG ← Bob] yo"));
        assertTrue(has(out, "[Alice] [FRIENDS] This player has blocked you."));

        restart();
        // Nobody adds a friend after the restart, so Bob listed here comes from saved data.
        out = run("join Alice", "join Bob", "Alice /friend list");
        assertTrue(has(out, "[Alice] • Bob"), out::toString);
    }

    /** The expiry of a request (here after Bob rejoined) holds in memory and in social.db. */
    @Test
    void friendRequestExpirySaved() throws Exception {
        // Bob rejoins before 6000 ticks (five minutes at 20 per second) pass, and his accept comes
        // after them.
        List<String> out = run("join Alice", "join Bob", "Alice /friend add Bob", "quit Bob", "join Bob",
                "tick 6000", "Bob /friend accept Alice");
        assertTrue(has(out, "[Alice] [FRIENDS] The friend request for Bob has expired."), out::toString);
        assertTrue(has(out, "[Bob] [FRIENDS] You have no request from Alice."), out::toString);

        restart();
        out = run("join Alice", "join Bob", "Alice /friend add Bob");
        // A new request goes through after the restart, so the expired one did not come back from
        // the saved data.
        assertTrue(has(out, "[Alice] [FRIENDS] Request sent to Bob."), out::toString);
    }

    @Test
    void partyCreateJoinChatDisband() {
        List<String> out = run("join Alice", "join Bob",
                "Alice /party create", "Alice /party invite Bob", "Bob /party accept",
                "Alice /party chat hello", "Alice /party disband", "Bob /party chat again");
        // Bob's accept makes two members, printed against the plugin's limit.
        assertTrue(has(out, "[Alice] [PARTY] Bob joined the party! (2/5)"), out::toString);
        assertTrue(has(out, "[Alice] [PARTY] Alice: hello"));
        assertTrue(has(out, "[Bob] [PARTY] Alice: hello"));
        assertTrue(has(out, "[Bob] [PARTY] The party has been disbanded."));
        assertTrue(has(out, "[Bob] [PARTY] You are not in a party."));
    }

    @Test
    void clanBankChatTopWarAndRow() throws Exception {
        List<String> out = run("join Alice op", "join Bob", "join Carol",
                "Alice /vc setcredits Alice 9000", "Alice /vc setcredits Carol 9000",
                "Alice /clan create Wolves WOLF",
                // 9000 - 5000 left: one more than that cannot be deposited
                "Alice /clan deposit 4001", "Alice /clan deposit 1000",
                "Alice /clan invite Bob", "Bob /clan accept", "Alice /clan promote Bob",
                "Bob /clan withdraw 400", "Alice /clan balance",
                "Alice /clan chat hey", "Alice /clan top",
                "Carol /clan create Bears BEAR", "Alice /clan war Bears");
        assertTrue(has(out, "[Alice] [CLAN] You don't have enough credits."), out::toString);
        assertTrue(has(out, "[Alice] [CLAN] You deposited 1000 credits in the bank."));
        assertTrue(has(out, "[Bob] [CLAN] Bob was promoted to officer!"));
        // 1200 after a 400 withdrawal means Bob held 800 before.
        assertTrue(has(out, "[Bob] +400 credits (-> 1200)"));
        // 1000 deposited minus 400 withdrawn.
        assertTrue(has(out, "[Alice] [CLAN] Bank balance: 600 credits"));
        assertTrue(has(out, "[Bob] [CLAN] Alice: hey"));
        assertTrue(has(out, "[Alice] #1 [WOLF] Wolves - 2 members"));
        // Carol was given 9000 credits above, enough to found the clan that is the war target.
        assertTrue(has(out, "[Carol] [WAR] The clan [WOLF] Wolves declared war on you!"));
        // The bank in social.db matches the balance shown in chat, so the withdrawal was saved.
        assertEquals(600, clanRow("Wolves", "bank"));

        run("Alice /clan disband");
        // Disbanding removes the clan's row, so clanRow answers -1.
        assertEquals(-1, clanRow("Wolves", "bank"));
    }

    @Test
    void usageLines() {
        // The commands lack the player, name an unknown player, lack the tag and give a
        // non-number; each is answered by its usage line.
        List<String> out = run("join Alice", "Alice /friend add", "Alice /party invite Nobody",
                "Alice /clan create Wolves", "Alice /clan deposit lots");
        assertTrue(has(out, "[Alice] Usage: /friend add <player>"), out::toString);
        assertTrue(has(out, "[Alice] Usage: /party invite <player>"));
        assertTrue(has(out, "[Alice] Usage: /clan create <name> <tag>"));
        assertTrue(has(out, "[Alice] Usage: /clan deposit <amount>"));
    }

    /**
     * A clan (its officer restored before the members, its creation time kept by the next save) and a party
     * whose leaders are online at stop come back.
     */
    @Test
    void clanAndPartyOutliveRestartWithOfflineNames() throws Exception {
        // Alice owns the clan and leads the party, Bob is promoted to officer, and Carol joins
        // only the party.
        run("join Alice op", "join Bob", "join Carol", "Alice /vc setcredits Alice 9000",
                "Alice /clan create Wolves WOLF", "Alice /clan invite Bob", "Bob /clan accept",
                "Alice /clan promote Bob", "Alice /party create", "Alice /party invite Carol", "Carol /party accept");
        // Read before the restart and compared at the end, after the restored clan has changed.
        long createdAt = clanRow("Wolves", "created_at");
        restart();

        // Alice stays offline after the restart, and Bob, her officer, does the inviting.
        List<String> out = run("join Bob", "Bob /clan info", "join Carol", "Bob /clan invite Carol", "Carol /clan accept",
                "Carol /party chat hi");
        assertTrue(has(out, "[Bob] Members (2): Alice, Bob"), out::toString);
        assertTrue(has(out, "[Carol] [CLAN] Carol joined the clan! (3/50)"));
        assertTrue(has(out, "[Carol] [PARTY] Carol: hi"));
        assertEquals(createdAt, clanRow("Wolves", "created_at"));
    }

    /** A player already in a clan or a party cannot join another one, by a pending invite or by creating one. */
    @Test
    void noSecondClanOrParty() {
        // Carol and Bob each get an invite, then create their own clan or party before accepting
        // it.
        List<String> out = run("join Alice op", "join Bob", "join Carol",
                "Alice /vc setcredits Alice 9000", "Alice /vc setcredits Carol 9000",
                "Alice /clan create Wolves WOLF", "Alice /clan invite Carol",
                "Carol /clan create Bears BEAR", "Carol /clan accept", "Alice /clan info",
                "Alice /party create", "Alice /party invite Bob", "Bob /party create", "Bob /party accept",
                "Alice /party chat hi", "Alice /party create");
        assertTrue(has(out, "[Carol] [CLAN] You are already in a clan."), out::toString);
        // Carol's refused accept left Alice's clan at one member.
        assertTrue(has(out, "[Alice] Members (1): Alice"));
        assertTrue(has(out, "[Bob] [PARTY] You are already in a party."));
        assertTrue(has(out, "[Alice] [PARTY] You are already in a party."));
        // Bob never joined, so Alice's party chat does not reach him.
        assertFalse(has(out, "[Bob] [PARTY] Alice: hi"));
    }

    /** A party restored at start and disbanded while a member is offline is gone for that member too (his leave writes no row back). */
    @Test
    void partyDisbandedWithOfflineMemberStaysGone() throws Exception {
        run("join Alice", "join Bob", "Alice /party create", "Alice /party invite Bob", "Bob /party accept");
        restart();

        // Alice disbands while Bob is still offline; Bob then joins, and both his chat and his
        // leave are refused.
        List<String> out = run("join Alice", "Alice /party disband", "join Bob", "Bob /party chat hi", "Bob /party leave");
        assertFalse(has(out, "[Alice] [PARTY] Bob: hi"), out::toString);
        // Exactly two refusals: one for the chat and one for the leave.
        assertEquals(2, out.stream().filter(l -> l.equals("[Bob] [PARTY] You are not in a party.")).count(), out::toString);
    }
}
