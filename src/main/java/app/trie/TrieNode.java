/*
 * Builds a string-keyed tree of nodes from text lines of the form "key value". loadEntries stores
 * each pair flat under this node. loadTrie spreads each key over one level per character, naming
 * each level by the character's uppercase hexadecimal code. In loadTrie a node's parent field
 * links to the table that holds the next character, so a lookup alternates getChild and getParent
 * until it reaches the node whose getValue holds the value. loadDefault feeds the file named by
 * TrieConfig.dictPath into loadTrie.
 */
package app.trie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class TrieNode {
    private Hashtable<String, TrieNode> children = new Hashtable<>();//子节点表
    /**
     * In tries built by loadTrie, this points to the node whose children hold the next key
     * character, not to the node above.
     */
    private TrieNode parent;//父节点
    private String value;//节点值

    /**
     * 文本文件加载词条
     *
     * @param stream 流
     * @throws IOException 异常
     */
    public synchronized void loadEntries(InputStream stream) throws IOException {
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            isr = new InputStreamReader(stream);
            br = new BufferedReader(isr);

            String s;
            while ((s = br.readLine()) != null) {
                // 以空格分割
                String[] sts = s.split(" ");
                // Lines that do not split into exactly two tokens are skipped, which includes
                // blank lines and lines with extra spaces. A repeated key replaces the earlier
                // node.
                if (sts.length != 2)
                    continue;
                TrieNode node = new TrieNode();
                node.value = sts[1];
                this.addChild(sts[0], node);
            }
        } finally {
            if (isr != null)
                isr.close();

            if (br != null)
                br.close();
        }
    }

    /**
     * 调用该方法，加载前缀树
     *
     * @param stream 输入流
     * @throws IOException 流异常
     */
    public synchronized void loadTrie(InputStream stream) throws IOException {
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            isr = new InputStreamReader(stream);
            br = new BufferedReader(isr);

            String s;
            while ((s = br.readLine()) != null) {
                // 以空格分割
                String[] sts = s.split(" ");
                //解析，有 键 值 两个参数
                if (sts.length != 2)
                    continue;

                String pinyinStr = sts[0];
                String value = sts[1];

                // Example: key "ab" with value v gives hex "61" and then "62". The first step
                // creates child 61 under this and links it to a new node holding an empty child
                // 62. The second step finds that child and stores v, so
                // this.getChild("61").getParent().getChild("62").getValue() returns v.
                char[] chars = pinyinStr.toCharArray();
                //从根节点开始
                TrieNode root = this;
                //遍历键的字符
                for (int i = 0; i < chars.length; i++) {
                    //将当前字符转为16进制字符串
                    String hexStr = Integer.toHexString(chars[i]).toUpperCase();
                    //找到当前节点对应的子节点
                    TrieNode child = root.getChild(hexStr);
                    if (child == null) {
                        //不存在则创建 子节点
                        root.addChild(hexStr, new TrieNode());
                        //根据当前的字符的16进制编码去查找子节点
                        child = root.getChild(hexStr);
                    }
                    TrieNode parent = child.getParent();
                    //如果是最后一个字符，写入值，结束
                    if (chars.length - 1 == i) {
                        // A later line with the same key overwrites the value.
                        child.value = value;
                        break;
                    }
                    if (parent == null) {
                        //如果父节点为空，但是当前字符不是结尾则创建父节点
                        if (chars.length - 1 != i) {
                            // The new link node is pre-filled with the next character's child, so
                            // the next iteration's getChild finds that child instead of creating
                            // one.
                            root = new TrieNode();
                            //设置创建的父节点并添加子节点（下一个字符的16进制编码）
                            child.setParent(root);
                            root.addChild(Integer.toHexString(chars[i + 1]).toUpperCase(), new TrieNode());
                        }
                    } else {
                        //将查找到的父节点赋值给当前节点
                        root = parent;
                    }
                }
            }
        } finally {
            if (isr != null)
                isr.close();

            if (br != null)
                br.close();
        }
    }

    /**
     * Does nothing when dictPath is null or the file is missing; otherwise loadTrie closes the
     * file stream through its reader.
     */
    public void loadDefault() throws IOException {
        String dictPath = TrieConfig.dictPath;
        if (dictPath == null)
            return;

        File dictFile = new File(dictPath);
        if (!dictFile.exists())
            return;

        loadTrie(new FileInputStream(dictFile));
    }

    /**
     * 获取子节点
     *
     * @param value 键值
     * @return 结果
     */
    public TrieNode getChild(String value) {
        return children.get(value);
    }

    /**
     * 获取父节点
     *
     * @return 结果
     */
    public TrieNode getParent() {
        return parent;
    }

    /**
     * 获取值
     *
     * @return 结果
     */
    public String getValue() {
        return value;
    }

    /**
     * 保存子节点
     *
     * @param value   键值
     * @param element 子节点值
     */
    public void addChild(String value, TrieNode element) {
        children.put(value, element);
    }

    /**
     * 保存父节点
     *
     * @param parent 父节点
     */
    public void setParent(TrieNode parent) {
        this.parent = parent;
    }
}
