/*
 * Provider with no methods; ARouter can look it up only by its type.
 */
package com.cymerio.component.report

import com.alibaba.android.arouter.facade.template.IProvider

interface IDataReporterService : IProvider
