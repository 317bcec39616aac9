package com.misarel.av.engine.log;

/**
 * 生成一张传递属性的表名和字段名 和相应的字段值
 * 
 * <li>{@link #getTableName()}用于获取相应的表名</li>
 * 属性名、属性列名、属性的Class三者的对应可以由{@link #getFieldColumnClassMap()}的返回值管理.
 * <li>字段名称与相应的Field的属性相同</li>
 * <li>id是数据库自增长ID，数据库在对相应的实例对象添加到数据库时会赋值给相应的id</li>
 * <li>不允许修改Field中的get/set方法,用于反射值得时候调用</li>
 */
public abstract class AInitable {

	/**
	 * 建立需要初始化的类中将数据保存到数据库中的字段名称，字段名称，以及相应得class列表
	 * <li>请将所有的属性名称，属性对应的数据库列名以及属性class按次序依次存入到
	 * 长度为<code>3</code>倍的数组中.</li>
	 * <li>返回数组格式为：
	 * <code> {fieldName0,columnName0,fieldClass0 ... fieldNamen,columnNamen,fieldClassn, } </code>
	 * </li>
	 * 
	 * @return 长度为3倍的数组，包含了键-值-Class的信息,不允许操作的类的get/set方法
	 */
	public abstract Object[] getFieldColumnClassMap();

	/**
	 * @return 对应的数据库表名
	 */
	public abstract String getTableName();
}
