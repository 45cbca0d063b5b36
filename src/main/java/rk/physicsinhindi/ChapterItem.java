/*
 * Carries one database row as nine loose fields with getters and setters and no checks; each
 * screen reads whichever fields its table fills.
 */
package rk.physicsinhindi;

/**
 * Plain holder for one row that DatabaseHelper reads (a question, project, trick or subject), with no validation.
 */
public class ChapterItem
{
	/**
	 * In the bookmark pager, position is the question id, title the question, subtitle through
	 * author options A to D, imageUrl the correct option's letter and date the explanation.
	 */
	int level;
	int position;
	String title;
	String subtitle;
	String description;
	String url;
	String author;
	String imageUrl;
	String date;
	
	public int getLevel()
	{
		return level;
	}
	public void setLevel(int level)
	{
		this.level=level;
	}
	public int getPosition()
	{
		return position;
	}
	public void setPosition(int position)
	{
		this.position=position;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title=title;
	}
	public String getSubtitle()
	{
		return subtitle;
	}
	public void setSubtitle(String subtitle)
	{
		this.subtitle=subtitle;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description=description;
	}
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String url)
	{
		this.url=url;
	}
	public String getAuthor()
	{
		return author;
	}
	public void setAuthor(String author)
	{
		this.author=author;
	}
	public String getImageUrl()
	{
		return imageUrl;
	}
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl=imageUrl;
	}
	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		this.date=date;
	}
}
