/*
 * Wraps a file name; parseFileName keeps only names with a slash ending in .log or .txt, in any
 * case, and strips brackets, parentheses, braces and commas from them.
 */
package app.model;

import app.devicemap.AppState;

public class FileNameType implements Value
{

    public String fileName;

    public FileNameType(){}

    public FileNameType(String fileName)
    {
        this.fileName = fileName;
    }

    @Override
    public String asString()
    {
        return this.fileName;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public Value parseFileName(String name)
    {
        // The check runs before stripping, so "{x/a.log}" is rejected because it ends in a brace.
        if (!name.contains("/") || (!name.toLowerCase().endsWith(".log") && !name.toLowerCase().endsWith(".txt")))
        {
            AppState.errorCount++;
            throw new IllegalArgumentException();
        }

        return new FileNameType(name.replaceAll("[\\[\\]\\(\\)\\{\\}\\,]", ""));
    }
}
