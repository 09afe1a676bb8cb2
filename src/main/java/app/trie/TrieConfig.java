package app.trie;

/** Where TrieNode.loadDefault reads its dictionary from; null means there is none. */
public class TrieConfig {
    public static String dictPath = null;
}
