package lte.trunk.tms.common.xpath;

import java.util.List;

/**
 * Contract for extracting one match or every match from a text document that is parsed either as
 * XML or as HTML.
 */
public interface ISelector {

    public String select(String text);

    public List<String> selectList(String text);
    
    public String selectHtml(String text);

    public List<String> selectHtmlList(String text);
}
