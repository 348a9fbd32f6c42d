/*
 * Turns a free-text display name into a phonetic romanization with marked vowels, or returns null
 * when the text does not look like a person's name. canonicalize first runs the input through
 * cleanCandidate, which normalizes whitespace and rejects input by length, character set, word
 * count, short all-caps forms and a fixed list of placeholder names. The cleaned text is split
 * into runs of ASCII letters, and each run is lowercased and passed to canonicalizeWord, while
 * separators are copied through unchanged. canonicalizeWord uses an exact hit in a fixed alias
 * table if there is one, and otherwise applies greedy left-to-right spelling rules. Those rules
 * rely on readVowel and consumedVowelCharacters agreeing on how many letters each vowel spelling
 * covers. Both lookup tables are built once at class load and are read-only afterwards.
 */
package com.evvoro.app;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class NamePhonetics {
    /**
     * Upper bound on the trimmed, whitespace-collapsed length; cleanCandidate rejects longer input
     * before any conversion.
     */
    private static final int MAX_NAME_LENGTH = 64;

    /**
     * Maps lowercase ASCII spellings to romanized forms. canonicalizeWord looks up single words
     * here, and cleanCandidate looks up the whole lowercased value for short all-caps input.
     */
    private static final Map<String, String> KNOWN_NAMES = buildKnownNames();
    /**
     * Whole inputs that are rejected outright, matched against the full lowercased value, so
     * "Support" is rejected but "Support Team" is not.
     */
    private static final Set<String> NON_NAMES = buildNonNames();

    private NamePhonetics() {}

    /**
     * Registers each alias as a key for one shared value, after rewriting plain e and o to ē and
     * ō, so the table can leave those vowels unmarked: "rekhā" is stored as "rēkhā". An alias is
     * only ever found if it is lowercase ASCII letters, because lookups use lowercased letter
     * runs. An alias repeated later overwrites the earlier value.
     */
    private static void add(Map<String, String> names, String canonical, String... aliases) {
        // A ṛ becomes r̥, so "kṛṣṇa" is stored as "kr̥ṣṇa".
        String key = canonical
                .replace("e", "ē")
                .replace("o", "ō")
                .replace("ṛ", "r̥");
        for (String alias : aliases) {
            names.put(alias, key);
        }
    }

    /**
     * Several aliases can share one value, as pooja and puja both give pūjā, and some entries are
     * ordinary words rather than names.
     */
    private static Map<String, String> buildKnownNames() {
        Map<String, String> names = new HashMap<>();
        add(names, "priyaṁkā", "priyanka");
        add(names, "śivānī", "shivani");
        add(names, "piṁkī", "pinky", "pinki");
        add(names, "mīnā", "meena", "mina");
        add(names, "rūbī", "ruby", "rubi");
        add(names, "nīti", "niti");
        add(names, "svīṭī", "sweety", "sweeti", "switi");
        add(names, "miśa", "mish");
        add(names, "misa", "miss");
        add(names, "yū", "you");
        add(names, "saṁgītā", "sangeeta", "sangita");
        add(names, "nainā", "naina");
        add(names, "mitālī", "mitali", "metali");
        add(names, "sr̥ṣṭi", "srishti", "srashti", "shrishti");
        add(names, "ārjū", "aarju", "arju");
        add(names, "sōnā", "sona");
        add(names, "rŏya", "roy");
        add(names, "arpitā", "arpita");
        add(names, "anikā", "anika");
        add(names, "mahimā", "mahima");
        add(names, "sākṣī", "sakshi");
        add(names, "siyā", "siya");
        add(names, "miṣṭī", "mishti");
        add(names, "pallavī", "pallavi");
        add(names, "riṁkiyā", "rinkiya");
        add(names, "upādhyāya", "upadhya", "upadhyay");
        add(names, "muskāna", "muskan");
        add(names, "naśīlī", "nashili");
        add(names, "śifā", "shifa");
        add(names, "mānyā", "maanya", "manya");
        add(names, "ārohī", "arohi", "aarohi", "aaruhi");
        add(names, "tanū", "tanu");
        add(names, "alīśā", "alisha");
        add(names, "pihū", "pihu");
        add(names, "jiyā", "gia", "jiya");
        add(names, "ridā", "rida");
        add(names, "āyuṣī", "aayushi", "ayushi");
        add(names, "kāyarā", "kayra");
        add(names, "māhirā", "mahira");
        add(names, "r̥tu", "ritu");
        add(names, "zōyā", "zoya");
        add(names, "mōnikā", "monika");
        add(names, "ēkatā", "ekta");
        add(names, "rādhikā", "radhika");
        add(names, "kaśiśa", "kashish");
        add(names, "māyā", "maya");
        add(names, "sōnama", "sonam");
        add(names, "dīpa", "deep");
        add(names, "nāziyā", "nazia");
        add(names, "rītā", "rita");
        add(names, "aṁśikā", "anshika");
        add(names, "priyū", "priyuu", "priyu");
        add(names, "divyāṁśī", "divyanshi");
        add(names, "sōniyā", "sonia", "soniya");
        add(names, "āruṣī", "aarushi", "arushi");
        add(names, "iśikā", "ishika");
        add(names, "tapasyā", "tapashya", "tapasya");
        add(names, "sumana", "suman");
        add(names, "sīrata", "sirat");
        add(names, "prācī", "prachi");
        add(names, "śītala", "sheetal", "shital");
        add(names, "varṣā", "varsha");
        add(names, "avani", "avni");
        add(names, "saṁdhyā", "sandhya");
        add(names, "haralīna", "harlin");
        add(names, "jūhī", "juhi");
        add(names, "śubhī", "subhi", "shubhi");
        add(names, "kāvyā", "kavya", "kaveya");
        add(names, "dīkṣā", "diksha");
        add(names, "śuklā", "shukla");
        add(names, "agravāla", "agarwal", "agrawal");
        add(names, "kyūṭa", "cute");
        add(names, "garla", "girl");
        add(names, "bebī", "baby");
        add(names, "iśyū", "issue");
        add(names, "baṭaraphlāī", "butterfly");
        add(names, "vīsī", "vc");
        add(names, "avēlēbala", "available");
        add(names, "jī", "ji");
        add(names, "lilī", "lily");
        add(names, "sapanā", "sapna");
        add(names, "caudharī", "choudhary", "chowdhary", "chaudhary", "choudhury");
        add(names, "viśāla", "vishal");
        add(names, "rāhula", "rahul");
        add(names, "pūjā", "pooja", "puja");
        add(names, "saṁjaya", "sanjay");
        add(names, "aṁjalī", "anjali");
        add(names, "amita", "amit");
        add(names, "sumita", "sumit");
        add(names, "rāja", "raj");
        add(names, "ravī", "ravi");
        add(names, "kavitā", "kavita");
        add(names, "anītā", "anita");
        add(names, "sunītā", "sunita");
        add(names, "gītā", "geeta", "gita");
        add(names, "sīmā", "seema");
        add(names, "nehā", "neha");
        add(names, "rekhā", "rekha");
        add(names, "āśā", "asha");
        add(names, "niśā", "nisha");
        add(names, "dīpā", "deepa");
        add(names, "dīpaka", "deepak");
        add(names, "rohita", "rohit");
        add(names, "mohita", "mohit");
        add(names, "mohinī", "mohini");
        add(names, "rākeśa", "rakesh");
        add(names, "sureśa", "suresh");
        add(names, "maheśa", "mahesh");
        add(names, "nareśa", "naresh");
        add(names, "dineśa", "dinesh");
        add(names, "gaṇeśa", "ganesh");
        add(names, "rameśa", "ramesh");
        add(names, "mukeśa", "mukesh");
        add(names, "rājeśa", "rajesh");
        add(names, "yogeśa", "yogesh");
        add(names, "āśīṣa", "ashish");
        add(names, "manīśa", "manish");
        add(names, "satīśa", "satish");
        add(names, "nitīśa", "nitish");
        add(names, "harīśa", "harish");
        add(names, "giriśa", "girish");
        add(names, "deva", "dev");
        add(names, "vijaya", "vijay");
        add(names, "ajaya", "ajay");
        add(names, "abhaya", "abhay");
        add(names, "vinaya", "vinay");
        add(names, "akṣaya", "akshay");
        add(names, "śivama", "shivam");
        add(names, "śubhama", "shubham");
        add(names, "satyama", "satyam");
        add(names, "mādhurī", "madhuri");
        add(names, "āratī", "aarti", "arti");
        add(names, "jyoti", "jyoti");
        add(names, "kājala", "kajal");
        add(names, "komala", "komal");
        add(names, "pāyala", "payal");
        add(names, "riyā", "riya");
        add(names, "diyā", "diya");
        add(names, "divyā", "divya");
        add(names, "kiraṇa", "kiran");
        add(names, "karaṇa", "karan");
        add(names, "varuṇa", "varun");
        add(names, "aruṇa", "arun");
        add(names, "taruṇa", "tarun");
        add(names, "pavana", "pawan", "pavan");
        add(names, "gautama", "gautam");
        add(names, "navīna", "naveen", "navin");
        add(names, "pravīṇa", "praveen", "pravin");
        add(names, "avināśa", "avinash");
        add(names, "sacina", "sachin");
        add(names, "arjuna", "arjun");
        add(names, "kṛṣṇa", "krishna");
        add(names, "rādhā", "radha");
        add(names, "sītā", "sita");
        add(names, "lakṣmī", "lakshmi", "laxmi");
        add(names, "śruti", "shruti");
        add(names, "śreyā", "shreya");
        add(names, "svātī", "swati");
        add(names, "prītī", "preeti", "priti", "preity");
        add(names, "kṛti", "kriti");
        add(names, "simarana", "simran");
        add(names, "siṁha", "singh");
        add(names, "kumāra", "kumar");
        add(names, "devī", "devi");
        add(names, "śarmā", "sharma");
        add(names, "varmā", "verma", "varma");
        add(names, "guptā", "gupta");
        add(names, "yādava", "yadav");
        add(names, "paṭela", "patel");
        add(names, "jośī", "joshi");
        add(names, "miśrā", "mishra", "misra");
        add(names, "tiwārī", "tiwari");
        add(names, "pāṇḍeya", "pandey", "pande");
        add(names, "ṭhākura", "thakur");
        add(names, "jāṭa", "jaat", "jat");
        add(names, "khāna", "khan");
        add(names, "śaikha", "shaikh", "sheikh");
        // Wrapped read-only, so the shared static table cannot be changed through this field after
        // class load.
        return Collections.unmodifiableMap(names);
    }

    /**
     * Entries are lowercase because cleanCandidate compares the lowercased, whitespace-collapsed
     * input. That is why "deleted user" also matches input with any run of whitespace between the
     * two words.
     */
    private static Set<String> buildNonNames() {
        Set<String> names = new HashSet<>();
        Collections.addAll(names,
                "anonymous",
                "unknown",
                "none",
                "null",
                "admin",
                "administrator",
                "support",
                "karma",
                "user",
                "deleted user");
        return Collections.unmodifiableSet(names);
    }

    /**
     * Phonetic transliteration of a name, word by word. Returns null when the
     * input does not look like a name; non-letter separators are kept as they are.
     */
    public static String canonicalize(String rawName) {
        // cleanCandidate returns null for anything it rejects, and that null is passed straight
        // on.
        String cleaned = cleanCandidate(rawName);
        if (cleaned == null) {
            return null;
        }

        StringBuilder out = new StringBuilder(cleaned.length() + 8);
        StringBuilder word = new StringBuilder();
        // The loop runs one past the end with a '\0' sentinel, which is not a letter. This flushes
        // the final letter run through the same code as runs ended by a separator. The check
        // further down keeps the sentinel out of the output.
        for (int i = 0; i <= cleaned.length(); i++) {
            char ch = i < cleaned.length() ? cleaned.charAt(i) : '\0';
            // Only ASCII letters build words, lowercased so aliases and rules see lowercase input.
            // For "Rahul Sharma", "rahul" and "sharma" are looked up separately and the space is
            // copied, giving "rāhula śarmā".
            if (isAsciiLetter(ch)) {
                word.append(Character.toLowerCase(ch));
                continue;
            }
            if (word.length() > 0) {
                String converted = canonicalizeWord(word.toString());
                if (converted.isEmpty()) {
                    return null;
                }
                out.append(converted);
                word.setLength(0);
            }
            // Separators allowed by cleanCandidate (space, hyphen, apostrophe, period) stay in
            // place between converted words.
            if (i < cleaned.length()) {
                out.append(ch);
            }
        }
        return out.length() == 0 ? null : out.toString();
    }

    private static String canonicalizeWord(String word) {
        // An alias hit returns the stored form directly and bypasses every spelling rule below.
        String known = KNOWN_NAMES.get(word);
        if (known != null) {
            return known;
        }

        StringBuilder out = new StringBuilder(word.length() + 4);
        // true while the last emitted sound is a consonant; such words get a trailing 'a'
        boolean hasConsonantSkeleton = false;
        int i = 0;
        // At each position the longer spellings are tried first, so "ksh" wins over "sh" and "shr"
        // over "sh"; reordering the branches changes the output. "ng" advances only one letter: it
        // emits ṁ and leaves the g to be read as a consonant on the next pass, so "tanga" becomes
        // "taṁgā".
        while (i < word.length()) {
            String suffix = word.substring(i);
            if (suffix.startsWith("ksh")) {
                out.append("kṣ");
                i += 3;
            } else if (suffix.startsWith("chh")) {
                out.append("ch");
                i += 3;
            } else if (suffix.startsWith("shr")) {
                out.append("śr");
                i += 3;
            } else if (suffix.startsWith("sh")) {
                out.append('ś');
                i += 2;
            } else if (suffix.startsWith("ch")) {
                out.append('c');
                i += 2;
            } else if (suffix.startsWith("ng")) {
                out.append('ṁ');
                i += 1;
            } else if (suffix.startsWith("ny")) {
                out.append('ñ');
                i += 2;
            } else if (suffix.startsWith("ck")) {
                out.append('k');
                i += 2;
            } else if (suffix.startsWith("qu")) {
                out.append('k');
                i += 2;
            } else {
                // Aspirated pairs are copied unchanged as two letters and count as one consonant
                // sound.
                String aspirate = startsWithAny(suffix, "kh", "gh", "jh", "th", "dh", "ph", "bh") ;
                if (aspirate != null) {
                    out.append(aspirate);
                    i += 2;
                } else {
                char ch = word.charAt(i);
                String vowel = readVowel(word, i);
                // readVowel and consumedVowelCharacters are called at the same position and must
                // recognize the same letter pairs. Otherwise the emitted vowel and the number of
                // letters skipped would disagree. A vowel clears the flag and skips the flag
                // update at the end of the loop.
                if (vowel != null) {
                    out.append(vowel);
                    i += consumedVowelCharacters(word, i);
                    hasConsonantSkeleton = false;
                    continue;
                }
                // An n or m directly before k, g, c, j, t, d, p or b becomes the nasal ṁ. For
                // example, "ankit" gives a, ṁ, k, i, t and then the final a, producing "aṁkita".
                if ((ch == 'n' || ch == 'm') && hasFollowingStop(word, i + 1)) {
                    out.append('ṁ');
                } else {
                    out.append(mapConsonant(ch));
                }
                i++;
                }
            }
            // Every non-vowel branch, the digraphs included, reaches here and marks the word as
            // currently ending in a consonant.
            hasConsonantSkeleton = true;
        }

        // "uday" ends in the vowel spelling "ay", which gives "aya", so no extra a is added and
        // the result is "udaya". "dolly" ends in y, read as ī, giving "dōllī".
        if (hasConsonantSkeleton) {
            out.append('a');
        }
        return out.toString();
    }

    /**
     * Returns the trimmed, whitespace-collapsed input with its original case when it passes every
     * check, and null otherwise.
     */
    private static String cleanCandidate(String raw) {
        if (raw == null) {
            return null;
        }
        // Trimming and collapsing happen before the length check, so " Al " counts as two
        // characters and passes, while " A " is rejected.
        String value = raw.trim().replaceAll("\\s+", " ");
        if (value.length() < 2 || value.length() > MAX_NAME_LENGTH) {
            return null;
        }
        int returnedLetters = 0;
        // Starting at 1 makes this the number of space-separated words after collapsing. The check
        // below allows at most four words, so "a b c d e" is rejected.
        int spaces = 1;
        boolean allUpper = true;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (isAsciiLetter(ch)) {
                returnedLetters++;
                if (Character.isLowerCase(ch)) {
                    allUpper = false;
                }
                continue;
            }
            // Only these four separators are allowed; any digit, symbol or non-ASCII letter
            // rejects the whole input.
            if (ch == ' ' || ch == '-' || ch == '\'' || ch == '.') {
                if (ch == ' ') {
                    spaces++;
                }
                continue;
            }
            return null;
        }
        // At least two letters are required, so a value made only of separators, such as "--", is
        // rejected even though its length passes.
        if (returnedLetters < 2 || spaces > 4) {
            return null;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        // All-caps values of up to four letters, such as "ABC", are rejected unless the whole
        // lowercased value is an alias. "VC" survives because "vc" is in KNOWN_NAMES.
        if (allUpper && returnedLetters <= 4 && !KNOWN_NAMES.containsKey(lower)) {
            return null;
        }
        // Compared after lowercasing, so "Admin" and "ADMIN" are rejected like "admin".
        if (NON_NAMES.contains(lower)) {
            return null;
        }
        return value;
    }

    /**
     * Number of letters the vowel at i spans, mirroring readVowel's pairs. "ay" counts as two
     * letters only when it ends the word.
     */
    private static int consumedVowelCharacters(String word, int i) {
        String suffix = word.substring(i);
        if (suffix.startsWith("aa") || suffix.startsWith("ee") || suffix.startsWith("ii")
                || suffix.startsWith("ea") || suffix.startsWith("oo") || suffix.startsWith("uu")
                || suffix.startsWith("ou") || suffix.startsWith("ow") || suffix.startsWith("au")
                || suffix.startsWith("ai")) {
            return 2;
        }
        if (suffix.length() == 2 && suffix.charAt(0) == 'a' && suffix.charAt(1) == 'y') {
            return 2;
        }
        return 1;
    }

    /**
     * True when the letter at i is a stop. Reading past the end gives false, so a final n or m
     * stays as written.
     */
    private static boolean hasFollowingStop(String word, int i) {
        if (i >= word.length()) {
            return false;
        }
        char ch = word.charAt(i);
        return ch == 'k' || ch == 'g' || ch == 'c' || ch == 'j' || ch == 't'
                || ch == 'd' || ch == 'p' || ch == 'b';
    }

    private static boolean isAsciiLetter(char ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    /**
     * Only w changes, becoming v; every other consonant, q and x included, is returned as is.
     */
    private static char mapConsonant(char ch) {
        switch (ch) {
            case 'w': return 'v';
            case 'q': return 'q';
            case 'x': return 'x';
            default: return ch;
        }
    }

    /**
     * Returns the romanized vowel at i, or null for a consonant. Pairs are checked first: aa gives
     * ā, ee/ii/ea give ī, oo/uu give ū, ou/ow/au give au, and ai gives ai. A single a or i is
     * lengthened only at the end of the word, a single e becomes ē and o becomes ō. y counts as a
     * vowel, ī, only as the last letter.
     */
    private static String readVowel(String word, int i) {
        String suffix = word.substring(i);
        if (suffix.startsWith("aa")) return "ā";
        if (suffix.startsWith("ee") || suffix.startsWith("ii") || suffix.startsWith("ea")) return "ī";
        if (suffix.startsWith("oo") || suffix.startsWith("uu")) return "ū";
        if (suffix.startsWith("ou") || suffix.startsWith("ow") || suffix.startsWith("au")) return "au";
        if (suffix.startsWith("ai")) return "ai";
        if (suffix.length() == 2 && suffix.charAt(0) == 'a' && suffix.charAt(1) == 'y') return "aya";
        switch (word.charAt(i)) {
            case 'a': return i == word.length() - 1 ? "ā" : "a";
            case 'e': return "ē";
            case 'i': return i == word.length() - 1 ? "ī" : "i";
            case 'o': return "ō";
            case 'u': return "u";
            case 'y': return i == word.length() - 1 ? "ī" : null;
            default: return null;
        }
    }

    /**
     * Returns the first prefix that value starts with, or null if none matches; the order matters
     * only where one prefix begins another.
     */
    private static String startsWithAny(String value, String... prefixes) {
        for (String prefix : prefixes) {
            if (value.startsWith(prefix)) return prefix;
        }
        return null;
    }
}
